/*
 * Connects a DMMedicationController to a web socket channel for medication listing and detail
 * requests. The anonymous callback given to the controller turns each list or detail outcome into
 * a browserCallback call, with HTML built by SqimHtmlFormatter and a resume object. The public
 * request methods forward to the controller. If that call throws, they log the exception and send
 * a generic unexpected-error DsqCallback through the same callback used for normal results. The
 * filter setters and getters pass straight through, and a null Boolean is treated as false.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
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

public class DMMedicationControllerWeb extends LegacyDsqControllerWeb {

  /**
   * Named after DMMedicationController rather than this class, so entries appear under that
   * logger.
   */
  private static final Logger logger = Logger.getLogger(DMMedicationController.class.getName());
  
  private DMMedicationController controller;

  public DMMedicationControllerWeb(
      Integer idPatient, 
      IWebSocketChannel channel, 
      GetCandidateController findCandidateController 
    ) {
    super(idPatient, channel);
    // The controller reports every list and detail outcome through this callback, and each method
    // returns whatever browserCallback produces for it.
    this.controller = new DMMedicationController(idPatient, new DMMedicationControllerCallback() {
      @Override
      public String listSummary(DsqCallback<QueryContinuationResult> callback) {
        // Summaries are wrapped in a CallBackResume tagged DMMedication, while both detail replies
        // use CallBackSimpleResume.
        return browserCallback("listMedicationsDM", 
          new CallBackResume(callback, DSQcallType.DMMedication), 
          SqimHtmlFormatter.getDMMedicationSummary(callback.result)
        );
      }
      
      @Override
      public String getMedicationDetail(NIU_OTHER_MEDICATION_DM id, DsqCallback<OtherMedicationDetail> callback) {
        return browserCallback("getMedicationDMDetail",
          new CallBackSimpleResume(callback),
          SqimHtmlFormatter.formatOtherMedicationDetails(callback.result)
        );
      }

      @Override
      public String getPrescriptionDetail(NIU_PRESCRIPTION_DM id, String context, DsqCallback<PrescriptionDrugDetails> callback) {
        // Unlike the medication detail reply, this one passes the caller's context to
        // browserCallback as an extra argument.
        return browserCallback("getMedicationPrescriptionDMDetail",
          new CallBackSimpleResume(callback),
          SqimHtmlFormatter.formatPrescriptionDrugDetails(callback.result),
          context
        );
      }
    }, findCandidateController);
  }
  
  public void getPrescriptionDetail(NIU_PRESCRIPTION_DM id, String context) {
    try {
      this.controller.getPrescriptionDetail(id, context);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error", e);
      // Any exception thrown by the controller call becomes a DsqCallback with no result, a
      // localized unexpected-error message and the exception. It is delivered through the
      // controller's own callback, like a normal reply.
      DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
      this.controller.getCallback().getPrescriptionDetail(id, context, callback);
    }
  }

  public void getMedicationDetail(NIU_OTHER_MEDICATION_DM id) {
    try {
      this.controller.getMedicationDetail(id);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error", e);
      DsqCallback<OtherMedicationDetail> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
      this.controller.getCallback().getMedicationDetail(id, callback);
    }
  }

  /**
   * Pushes an already obtained result straight to the list callback, wrapped in a DsqCallback,
   * without asking the controller to query.
   */
  public void listSummaryCallback(QueryContinuationResult result) {
    this.controller.getCallback().listSummary(new DsqCallback<>(result));
  }
  
  public void listSummary() {
    try {
      this.controller.listSummary();
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error", e);
      DsqCallback<QueryContinuationResult> callback = new DsqCallback<>(null, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);
      this.controller.getCallback().listSummary(callback);
    }
  }

  public void setAdministrationEffectiveStart(LocalDate value) {
    this.controller.setAdministrationEffectiveStart(value);
  }
  
  public void setAdministrationEffectiveEnd(LocalDate value) {
    this.controller.setAdministrationEffectiveEnd(value);
  }
  
  public void setAmendedInTimeStart(LocalDate value) {
    this.controller.setAmendedInTimeStart(value);
  }
  
  public void setAmendedInTimeEnd(LocalDate value) {
    this.controller.setAmendedInTimeEnd(value);
  }


  public void setOnlyThoseWithIssue(Boolean value) {
    // A null Boolean from the page counts as false.
    this.controller.setOnlyThoseWithIssue(Boolean.TRUE.equals(value));
  }
  
  // Getters -------------------------------------------------------------

  public LocalDate getAdministrationEffectiveStart() {
    return this.controller.getAdministrationEffectiveStart();
  }
  
  public LocalDate getAdministrationEffectiveEnd() {
    return this.controller.getAdministrationEffectiveEnd();
  }
  
  public LocalDate getAmendedInTimeStart() {
    return this.controller.getAmendedInTimeStart();
  }
  
  public LocalDate getAmendedInTimeEnd() {
    return this.controller.getAmendedInTimeEnd();
  }

  public boolean isOnlyThoseWithIssue() {
    return this.controller.isOnlyThoseWithIssue();
  }
}
