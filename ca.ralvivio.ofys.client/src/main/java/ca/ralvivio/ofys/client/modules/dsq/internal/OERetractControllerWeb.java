/*
 * Connects a browser session to an OERetractController. Retract results go to the browser's
 * "retract" handler together with the prescription id's value, and no formatted HTML is sent.
 * Exceptions thrown while starting a retraction are logged and reported through the same callback
 * with the generic localized error message. The retract controller shares the prescription
 * controller wrapped by the given OEPrescriptionControllerWeb and looks prescriptions up there.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("nls")
public class OERetractControllerWeb extends LegacyDsqControllerWeb {
    
    private static final Logger logger = Logger.getLogger(OERetractControllerWeb.class.getName());
    
    private OERetractController controller;
    
    public OERetractControllerWeb(Integer idPatient, IWebSocketChannel channel, OEPrescriptionControllerWeb oePrescriptionControllerWeb) {
        super(idPatient, channel);
        this.controller = new OERetractController(idPatient, new OERetractControllerCallback() {

            @Override
            public void retract(NIU_PRESCRIPTION id, DsqCallback<Boolean> callback) {
                // The third argument is null because a retraction has only a Boolean outcome to
                // report, and the id value travels with it.
                browserCallback("retract", 
                    new CallBackSimpleResumeS(
                        callback,
                        id.value()
                    ),
                    null
                );
            }    
        }, oePrescriptionControllerWeb.getWrappedController());
    }
    
    /**
     * Only exceptions thrown while requesting the retraction are caught here. Failures inside the
     * background job are reported by the controller itself through the same callback.
     */
    public void retract(NIU_PRESCRIPTION prescription) {
        try {
            controller.retract(prescription);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            DsqCallback<Boolean> callback = new DsqCallback<>(
                null, 
                Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), 
                e
            );
            
            controller.getCallback().retract(prescription, callback);
        }
    }

    OERetractController getWrappedController() {
        return this.controller;
    }
}
