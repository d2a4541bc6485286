/*
 * Web entry point for sending an encounter's prescriptions to the DSQ. It picks the eligible local
 * prescriptions from the modification request, runs ExportPrescriptionToDsqController on them and
 * reports to the client over the web socket. A stage failure for the whole run becomes one
 * warning; otherwise a warning is sent for each prescription whose status1 is not OK.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExportPrescriptionToDsqControllerWeb {
    private static final Logger logger = Logger.getLogger(ExportPrescriptionToDsqControllerWeb.class.getName());
    private final ExportPrescriptionToDsqController controller;
    private final Integer idPatient;
    private final IWebSocketChannel wsChannel;

    public ExportPrescriptionToDsqControllerWeb(Integer idPatient, IWebSocketChannel wsChannel,
            GetCandidateController findCandidateController, OERetractControllerWeb retractController) {
        this.idPatient = idPatient;
        this.wsChannel = wsChannel;
        this.controller = new ExportPrescriptionToDsqController(idPatient, findCandidateController, retractController.getWrappedController());
    }

    public void export(XEncounterModificationRequest req) throws AbortException, CancelException, InterruptedException {
        List<XPrescription> lstRxToSend = new ArrayList<>();
        if (req.getPrescriptions() != null){
            for (XPrescription p: req.getPrescriptions()) {
                // Only prescriptions with no DSQ, DM or dispense id, with a local id, and
                // explicitly not from an external profile are sent. A null external-profile flag
                // excludes the prescription.
                if (p.getDsqPrescriptionId()          == null &&
                    p.getDsqDMPrescriptionId()        == null &&
                    p.getDsqPrescriptionDispenseId()  == null &&
                    p.getId()                         != null &&
                    Boolean.FALSE.equals(p.getFromProfExterne())) {

                    lstRxToSend.add(p);
                }
            }
        }
        // When nothing is eligible, no message is sent and the controller is not called.
        if (lstRxToSend.size()>0) {
            ServerResponses.sendInfoMessageToClient(wsChannel, Messages.getString("ExportPrescriptionToDsqAction.EXPORTATION_AU_DSQ"));
            ExportPrescriptionToDsqController.ExportResult result = controller.export(lstRxToSend);
            if (result.failed != null) {
                // The message falls back from the status message to the exception's message to the
                // generic error text. The generic text is used only when an exception exists, so a
                // blank status message with no exception stays blank.
                String message = result.failed.getMessage();
                if (StringUtils.isBlank(message) && result.failed.getException() != null) {
                    message = result.failed.getException().getMessage();
                    if (StringUtils.isBlank(message)) {
                        message = Messages.getString("ERREUR");
                    }
                }
                ServerResponses.sendWarningMessageToClient(wsChannel, new JoinList(" - ",
                            Messages.getString("ExportPrescriptionToDsqAction.EXPORTATION_AU_DSQ"), message).toString());
            } else {
                for (ExportPrescriptionToDsqController.ExportData data:result.exported) {
                    // Entries with no status1 or an OK status1 produce no message. Entries whose
                    // signing failed also show here, because signing writes its errors into
                    // status1.
                    if (data.status1 != null && !data.status1.isOK()) {
                        String message = null;
                        try {
                            message = String.format("%s - %s", XPrescriptionFormatter.format(data.prescription,
                                        CPrescriptionFormatter.ShowMedFileDetail.MINIMAL), data.status1.getMessage());
                            ServerResponses.sendWarningMessageToClient(wsChannel, message);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "Error sending warning message for patient "+this.idPatient+". message="+message, e);
                        }
                    }
                }
            }
        }
    }
}
