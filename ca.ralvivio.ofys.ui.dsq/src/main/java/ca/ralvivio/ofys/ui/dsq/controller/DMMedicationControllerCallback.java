/*
 * Receives each outcome of DMMedicationController wrapped in a DsqCallback holding a result or a
 * message, sometimes with an exception; calls come mostly from job threads, and the controller
 * ignores the returned String.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface DMMedicationControllerCallback {
  String listSummary(DsqCallback<QueryContinuationResult> result);

  String getMedicationDetail(NIU_OTHER_MEDICATION_DM id, DsqCallback<OtherMedicationDetail> result);

  String getPrescriptionDetail(NIU_PRESCRIPTION_DM id, String context, DsqCallback<PrescriptionDrugDetails> result);

}
