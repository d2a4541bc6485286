/*
 * Connects a browser session over a web socket to an OEPrescriptionController for one patient. The
 * controller is built with a callback whose three methods send each result to the browser through
 * browserCallback. Each call pairs a named client handler with a resume object and HTML built by
 * SqimHtmlFormatter. The public request methods delegate to the wrapped controller. When one of
 * them throws, it logs the exception and pushes an error DsqCallback through that same callback,
 * so a failure reaches the browser through the same handler a result would. Date range and
 * active-only filters are stored on the wrapped controller, not here.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DSQcallType;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.SqimHtmlFormatter;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("nls")
public class OEPrescriptionControllerWeb extends LegacyDsqControllerWeb {
    
    private static final Logger logger = Logger.getLogger(OEPrescriptionControllerWeb.class.getName());
    
    private OEPrescriptionController controller;

    public OEPrescriptionControllerWeb(Integer idPatient, IWebSocketChannel channel, GetCandidateController findCandidateController) {
        super(idPatient, channel);
        // The anonymous callback is the route from controller results to the browser. The first
        // browserCallback argument is a handler name sent to the browser, and each of the three
        // result kinds uses its own name.
        this.controller = new OEPrescriptionController(idPatient, new OEPrescriptionControllerCallback() {

            @Override
            public String listSummary(DsqCallback<QueryContinuationResult> callback) {
                // Summary results are wrapped in a CallBackResume tagged with
                // DSQcallType.OEPrescription, while the detail results below use
                // CallBackSimpleResume, which carries no call type.
                return browserCallback("listPrescriptionsOE", 
                    new CallBackResume(
                        callback,
                        DSQcallType.OEPrescription
                    ),
                    SqimHtmlFormatter.getOESummary(callback.result)
                );
            }

            @Override
            public String getDrugDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDrugDetails> callback) {
                return browserCallback("getDrugDetailOE", 
                    new CallBackSimpleResume(
                        callback
                    ),
                    SqimHtmlFormatter.formatPrescriptionDrugDetails(callback.result)
                );
            }

            @Override
            public String getDeviceDetail(NIU_PRESCRIPTION id, DsqCallback<PrescriptionDeviceDetails> callback) {
                return browserCallback("getDeviceDetailOE", 
                    new CallBackSimpleResume(
                        callback
                    ),
                    SqimHtmlFormatter.formatGetDevicePrescriptionDetails(callback.result)
                );
            }

        }, findCandidateController);
    }
    
    /**
     * Sends a result that was already obtained elsewhere straight to the browser, bypassing
     * controller.listSummary.
     */
    public void listSummaryCallback(QueryContinuationResult result) {
        controller.getCallback().listSummary(new DsqCallback<>(result));
    }
    
    /**
     * On failure the callback gets a null result, the localized generic error message and the
     * exception, so the browser handler receives an error instead of nothing.
     */
    public void listSummary() {
        try {
            controller.listSummary();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            
            DsqCallback<QueryContinuationResult> callback = new DsqCallback<>(
                null, 
                Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), 
                e
            );
            
            controller.getCallback().listSummary(callback);
        }
    }

    /**
     * Uses the same error path as listSummary, and the requested prescription id is passed along
     * with the error callback.
     */
    public void getDrugDetail(NIU_PRESCRIPTION prescription) {
        try {
            controller.getDrugDetail(prescription);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            
            DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>(
                null, 
                Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), 
                e
            );
            
            controller.getCallback().getDrugDetail(prescription, callback);
        }
    }
    
    /**
     * Mirrors getDrugDetail for device prescriptions, reporting to the getDeviceDetailOE handler.
     */
    public void getDeviceDetail(NIU_PRESCRIPTION prescription) {
        try {
            controller.getDeviceDetail(prescription);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            
            DsqCallback<PrescriptionDeviceDetails> callback = new DsqCallback<>(
                null, 
                Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), 
                e
            );
            controller.getCallback().getDeviceDetail(prescription, callback);
        }
    }
    
    public void setStart(LocalDate start) {
        controller.setStart(start);
    }
    public void setEnd(LocalDate end) {
        controller.setEnd(end);
    }
    /**
     * A null value is treated as false, because Boolean.TRUE.equals(null) is false, so the wrapped
     * controller never has to unbox a null.
     */
    public void setOnlyActive(Boolean onlyActive) {
        controller.setOnlyActive(Boolean.TRUE.equals(onlyActive));
    }
    public LocalDate getStart() {
        return this.controller.getStart();
    }
    public LocalDate getEnd() {
        return this.controller.getEnd();
    }
    public boolean isOnlyActive() {
        return this.controller.isOnlyActive();
    }
    
    /**
     * Package-private so OERetractControllerWeb can build its retract controller on this same
     * OEPrescriptionController instance and look up prescriptions from it.
     */
    OEPrescriptionController getWrappedController() {
        return this.controller;
    }
}
