/*
 * Receives the outcome of a listing request from ListImagingExamController.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface ListImagingExamControllerCallback {
    void list(DsqCallback<QueryContinuationResult> callback);
}
