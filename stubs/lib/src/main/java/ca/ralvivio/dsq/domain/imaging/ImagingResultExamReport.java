/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.imaging;

import ca.ralvivio.dsq.domain.Code;

import java.io.Serializable;

public class ImagingResultExamReport implements Serializable, Comparable<ImagingResultExamReport> {
	public Code code;
	public Long effectiveTime;
	public String text;

	/** Reports sort by date, oldest first; a report without a date comes first. */
	@Override
	public int compareTo(ImagingResultExamReport o) {
		return Long.compare(effectiveTime == null ? Long.MIN_VALUE : effectiveTime, o.effectiveTime == null ? Long.MIN_VALUE : o.effectiveTime);
	}
}
