/*
 * Lets GetImagingResultExamReportController deliver a fetch outcome with its report index and host
 * address to the UI.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;

public interface GetImagingResultExamReportControllerCallback {

	void getImaging(DsqCallback<XImagingResultExamResponse> dsqCallback,
			int reportIndex, String hostAddr);
}
