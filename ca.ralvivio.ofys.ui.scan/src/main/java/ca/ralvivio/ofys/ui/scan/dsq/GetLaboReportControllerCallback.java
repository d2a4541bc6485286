/*
 * Receives a lab report fetch outcome together with the host address it was requested for.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface GetLaboReportControllerCallback {
	public void getLabo(DsqCallback<LaboReport> callback, String hostAddr);
}
