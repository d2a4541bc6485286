package ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;

import java.io.Serializable;

/**
 * Response wrapper for the promise returned after asking for the reports of an exam.
 */
public final class XImagingResultExamResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The exam travels with its report, so the receiver of the promise gets both in one response.
	 */
	public ImagingResultExam imagingResultExam;
    public XFinishedReport viewReport;

}
