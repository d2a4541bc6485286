/*
 * Receives DMPrescriptionController outcomes: summary pages in listSummary and prescription
 * details in getDetail, which also echoes the requested id and the caller's context.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface DMPrescriptionControllerCallback {
	String listSummary(DsqCallback<QueryContinuationResult> result);

	String getDetail(NIU_PRESCRIPTION id, String context, DsqCallback<PrescriptionDrugDetails> callback);
}
