/*
 * Wraps one imaging result exam and gives it a new uid from Utils; the constructor leaves
 * timeOfDsqRequest null.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;

public class CImagingResultExam {
	public String className = CImagingResultExam.class.getSimpleName();

	public Integer uid;

	public String timeOfDsqRequest;

	public ImagingResultExam res;

	public CImagingResultExam(ImagingResultExam res) {
		this.res = res;
		uid = Utils.getNewAtomicInteger();

	}

}
