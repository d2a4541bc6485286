/*
 * Receives the outcomes of DMMedicationController's jobs: a summary page, a medication detail, or
 * a prescription detail. Each DsqCallback carries either a result or a message.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface DMMedicationControllerCallback {
    String listSummary(DsqCallback<QueryContinuationResult> summary);

    String getMedicationDetail(NIU_OTHER_MEDICATION_DM id, DsqCallback<OtherMedicationDetail> detailCallback);

    /**
     * context is the value given to getPrescriptionDetail, returned unchanged.
     */
    String getPrescriptionDetail(NIU_PRESCRIPTION_DM id, String context, DsqCallback<PrescriptionDrugDetails> detailCallback);
}
