/*
 * Declares how a dispense controller reports outcomes: summary lists, summaries for one DM
 * prescription with a caller's context, dispense details by other, details by root and extension
 * for import, and details converted and paired with an XPrescription; each method returns a
 * String.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.IPair;

public interface DispenseControllerCallback {
	String listSummary(DsqCallback<QueryContinuationResult> result);
	String listSummaryForPrescription(NIU_PRESCRIPTION_DM prescriptionId, String context, DsqCallback<QueryContinuationResult> callback);

	String getDetail(String other, DsqCallback<DispenseDetails> callback);

	String getDetailForImport(String root, String extension, String other, DsqCallback<DispenseDetails> callback);

	String convertDetail(String other, DsqCallback<IPair<DispenseDetails, XPrescription>> callback);
}
