/*
 * Receives the outcomes of prescription list and detail requests from DMPrescriptionController;
 * each method returns a String, which the web implementation takes from browserCallback.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface DMPrescriptionControllerCallback {
  public String listSummary(DsqCallback<QueryContinuationResult> callback);
  public String getDetail(NIU_PRESCRIPTION id, String context, DsqCallback<PrescriptionDrugDetails> callback);
}
