/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.imaging;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Id;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagingResultExam implements Serializable {
	public Id id;
	public Code code;
	public Code status;
	public Long effectiveTime;
	public ArrayList<Code> modality;
	public ILocation performerODS;
	public IProvider prescriber;
	public ArrayList<ImagingResultExamReport> report;
}
