/*
 * Connects a DMPrescriptionController to a web socket channel. The anonymous callback handed to
 * the controller turns each list or detail outcome into a browserCallback call, with HTML built by
 * SqimHtmlFormatter. listSummary and getDetail forward to the controller. If that call throws,
 * they log the exception and send a generic unexpected-error DsqCallback through the same callback
 * used for normal results. The setters pass straight through, so each one resets the controller's
 * cached pages.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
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

public class DMPrescriptionControllerWeb extends LegacyDsqControllerWeb {

  /**
   * Named after DMPrescriptionController, so entries share that class's logger.
   */
  private static final Logger logger = Logger.getLogger(DMPrescriptionController.class.getName());
  
  private DMPrescriptionController controller;

  public DMPrescriptionControllerWeb(
      Integer idPatient, 
      IWebSocketChannel channel,
      GetCandidateController findCandidateController
    ) {
    super(idPatient, channel);
    
    this.controller = new DMPrescriptionController(
      idPatient, 
      new DMPrescriptionControllerCallback() {
        @Override
        public String listSummary(DsqCallback<QueryContinuationResult> callback) {
          // Summaries go with a CallBackResume tagged DMPrescription, while detail replies use
          // CallBackSimpleResume.
          return browserCallback("listPrescriptionsDM", 
            new CallBackResume(callback, DSQcallType.DMPrescription), 
            SqimHtmlFormatter.getDMPrescriptionSummary(callback.result)
          );
        }

        @Override
        public String getDetail(NIU_PRESCRIPTION id, String context, DsqCallback<PrescriptionDrugDetails> callback) {
          return browserCallback("getPrescriptionsDMDetail",
            new CallBackSimpleResume(callback),
            SqimHtmlFormatter.formatPrescriptionDrugDetails(callback.result)
          );
        } 
      },
      findCandidateController
    );
  }

  public void listSummary() {
    try {
      this.controller.listSummary();
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error", e);
      // Reached only when the controller call itself throws, for example while creating or
      // scheduling its job; failures inside the job come back through the callback as messages
      // instead.
      DsqCallback<QueryContinuationResult> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
      this.controller.getCallback().listSummary(callback);
    } 
  }
    
  public void getDetail(NIU_PRESCRIPTION id, String context) {
    try {
      this.controller.getDetail(id, context);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error", e);
      DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
      this.controller.getCallback().getDetail(id, context, callback);
    }
  }
  
  public void setStart(LocalDate value) {
    this.controller.setStart(value);
  }
  
  public void setEnd(LocalDate value) {
    this.controller.setEnd(value);
  }
  
  public void setIncludeCompletlyDispensed(Boolean value) {
    // A null Boolean from the page counts as false, here and in the two setters below.
    this.controller.setIncludeCompletlyDispensed(Boolean.TRUE.equals(value));
  }
  
  public void setIncludePartiallyDispensed(Boolean value) {
    this.controller.setIncludePartiallyDispensed(Boolean.TRUE.equals(value));
  }
  
  public void setIncludeNeverDispensed(Boolean value) {
    this.controller.setIncludeNeverDispensed(Boolean.TRUE.equals(value));
  }
  
}
