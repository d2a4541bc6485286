/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getreport.pdf;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LaboReportHeaderFlat implements Serializable {
	public LaboReportHeader laboReportHeader;
	public LaboReportHeader.LaboRequest laboRequest;
	public Id laboResultId;
	public Code laboResultStatus;

	public LaboReportHeaderFlat() {
	}

	public LaboReportHeaderFlat(LaboReportHeader header, LaboReportHeader.LaboRequest request) {
		this.laboReportHeader = header;
		this.laboRequest = request;
		this.laboResultId = request.resultId;
		this.laboResultStatus = request.resultStatus;
	}

	/** One row per request of each report; a report without requests gives no row. */
	public static ArrayList<LaboReportHeaderFlat> from(List<LaboReportHeader> headers) {
		ArrayList<LaboReportHeaderFlat> list = new ArrayList<>();
		if (headers == null) return list;
		for (LaboReportHeader h : headers) {
			if (h.requests == null) continue;
			for (LaboReportHeader.LaboRequest r : h.requests) {
				list.add(new LaboReportHeaderFlat(h, r));
			}
		}
		return list;
	}
}
