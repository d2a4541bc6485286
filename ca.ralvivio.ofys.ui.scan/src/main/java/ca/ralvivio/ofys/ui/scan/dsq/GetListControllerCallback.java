/*
 * Receives the outcome of a list query wrapped in a query continuation result.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface GetListControllerCallback {
	public void list(DsqCallback<QueryContinuationResult> callback);
}
