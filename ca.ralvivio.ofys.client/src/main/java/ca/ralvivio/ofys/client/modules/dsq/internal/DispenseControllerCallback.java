/*
 * Declares the handlers that receive DSQ dispense query outcomes: summary listings, listings for
 * one prescription, single details, details for import and a converted detail. Each handler gets a
 * DsqCallback holding either a result or an error message and exception, and returns a String.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.IPair;

public interface DispenseControllerCallback {
    public String listSummary(DsqCallback<QueryContinuationResult> callback);

    public String listSummaryForPrescription(NIU_PRESCRIPTION_DM niuPresDm, String curPrescriptionId, DsqCallback<QueryContinuationResult> callback);

    public String getDetail(String hAppId, DsqCallback<DispenseDetails> callback);

    public String getDetailForImport(String hAppId, String id, String resultatId, DsqCallback<DispenseDetails> callback);

    /**
     * DispenseControllerWeb reads the pair as dispense details first and the local prescription
     * second.
     */
    public String convertDetail(String curPrescriptionId, DsqCallback<IPair<DispenseDetails, XPrescription>> callback);
}
