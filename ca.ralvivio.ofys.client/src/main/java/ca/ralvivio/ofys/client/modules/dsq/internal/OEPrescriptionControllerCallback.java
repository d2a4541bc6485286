/*
 * Receives the outcomes of OEPrescriptionController's background requests: the summary list (first
 * page, next page or resent) and drug or device details tagged with the identifier they answer.
 * The controller never reads the String return values.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface OEPrescriptionControllerCallback {

    String listSummary(DsqCallback<QueryContinuationResult> result);

    String getDrugDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDrugDetails> result);

    String getDeviceDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDeviceDetails> result);

}
