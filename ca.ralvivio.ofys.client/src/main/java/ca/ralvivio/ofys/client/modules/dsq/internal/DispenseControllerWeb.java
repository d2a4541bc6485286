/*
 * Web front for dispense queries against the DSQ. It wraps a DispenseController and gives it a
 * callback that formats each result as HTML and passes it to browserCallback under a named browser
 * action. Its public query methods call the controller; when the controller throws, they log the
 * error and push an error-bearing DsqCallback through the same callback, so the browser still gets
 * a reply. The date range and profile settings are held only in the wrapped controller, and the
 * setters and getters here just forward to it.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DSQcallType;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.SqimHtmlFormatter;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DispenseControllerWeb extends LegacyDsqControllerWeb {
    private static final Logger logger = Logger.getLogger(DispenseControllerWeb.class.getName());

    private DispenseController controller;

    public DispenseControllerWeb(Integer idPatient, IWebSocketChannel wsChannel, GetCandidateController findCandidateController) {
        super(idPatient, wsChannel);


        // Each handler formats callback.result with SqimHtmlFormatter and sends it under its own
        // action name. The summary handlers wrap the callback in CallBackResume with a call type,
        // and the detail handlers wrap it in CallBackSimpleResume.
        controller = new DispenseController(idPatient, new DispenseControllerCallback() {

            @Override
            public String listSummary(DsqCallback<QueryContinuationResult> callback) {
                return browserCallback("listDispenses", new CallBackResume(callback, DSQcallType.Dispensed),
                        SqimHtmlFormatter.getDispenseSummary(callback.result), null);
            }

            @Override
            public String getDetail(String dispenseId, DsqCallback<DispenseDetails> callback) {
                return browserCallback("getDispenseDetail", new CallBackSimpleResume(callback),
                        SqimHtmlFormatter.formatGetPrescriptionsDispensedDetails(callback.result));
            }

            @Override
            public String convertDetail(String dsqPrescriptionDispenseId,
                    DsqCallback<IPair<DispenseDetails, XPrescription>> callback) {
                String html;
                // A null result, as in an error callback, yields an empty HTML string instead of
                // formatting a missing pair.
                if (callback.result != null) {
                    html = SqimHtmlFormatter.formatGetPrescriptionsDispensedDetails(
                            callback.result.getFirst(), callback.result.getSecond());
                } else {
                    html = "";
                }
                return browserCallback("importDispenseDetail", new CallBackSimpleResume(callback), html);
            }

            @Override
            public String getDetailForImport(String dispenseNumber, String StringDate,
                    String guid, DsqCallback<DispenseDetails> callback) {
                // This web front does not serve details for import, so any call throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public String listSummaryForPrescription(NIU_PRESCRIPTION_DM niuPresDm, String curPrescriptionId,
                    DsqCallback<QueryContinuationResult> callback) {
                // Unlike listSummary, this handler passes the current prescription id as the last
                // argument and uses the DMPrescription call type.
                return browserCallback("listSummaryForPrescriptionDM", new CallBackResume(callback, DSQcallType.DMPrescription),
                        SqimHtmlFormatter.getDispenseSummary(callback.result), curPrescriptionId);
            }

        }, findCandidateController);
    }

    /**
     * Delivers a result that was already obtained to the browser through the listSummary handler,
     * without running a new query.
     */
    public void listSummaryCallback(QueryContinuationResult result) {
        controller.getCallback().listSummary(new DsqCallback<>(result));
    }

    public void listSummary() {
        try {
            controller.listSummary();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            // The error callback carries no result, a localized message and the exception, so the
            // handler still answers the browser's request.
            DsqCallback<QueryContinuationResult> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
            controller.getCallback().listSummary(callback);
        }
    }

    public void getDetail(String dispenseId) {
        try {
            controller.getDetail(dispenseId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            DsqCallback<DispenseDetails> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
            controller.getCallback().getDetail(dispenseId, callback);
        }
    }

    public void listSummaryForPrescription(NIU_PRESCRIPTION_DM niu, String curPrescriptionId) {
        try {
            controller.listSummaryForPrescription(niu, curPrescriptionId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            DsqCallback<QueryContinuationResult> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
            // Errors here go through listSummary, so they reach the browser as listDispenses with
            // the Dispensed call type rather than under the prescription-specific action.
            controller.getCallback().listSummary(callback);
        }
    }

    public void setStart(LocalDate start) {
        controller.setStart(start);
    }

    public void setEnd(LocalDate end) {
        controller.setEnd(end);
    }

    public void setActiveProfile(Boolean actif) {
        // A null flag is treated as false.
        controller.setActiveProfile(Boolean.TRUE.equals(actif));
    }

    public void setMostRecent(Boolean actif) {
        controller.setMostRecent(Boolean.TRUE.equals(actif));
    }

    public LocalDate getStart() {
        return controller.getStart();
    }

    public LocalDate getEnd() {
        return controller.getEnd();
    }

    public boolean getActiveProfile() {
        return controller.getActiveProfile();
    }

    public boolean isMostRecent() {
        return controller.isMostRecent();
    }

}
