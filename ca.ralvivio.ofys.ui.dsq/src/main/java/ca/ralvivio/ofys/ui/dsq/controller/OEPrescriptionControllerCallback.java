/*
 * Receives the outcomes of OEPrescriptionController's jobs, often on a worker thread: summary
 * pages, and drug or device details tagged with the id asked for; the controller ignores the
 * returned String.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface OEPrescriptionControllerCallback {

	public String listSummary(DsqCallback<QueryContinuationResult> result);
	public String getDrugDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDrugDetails> result);
	public String getDeviceDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDeviceDetails> result);

}
