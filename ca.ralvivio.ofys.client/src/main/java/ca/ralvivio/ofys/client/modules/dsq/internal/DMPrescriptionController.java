/*
 * Fetches a patient's DM prescription summaries page by page, and single prescription details,
 * running each request as a background Job and reporting outcomes through a
 * DMPrescriptionControllerCallback. listSummary schedules listSummary2, which does one of three
 * things: runs the first filtered query in listSummary3, fetches the next page with continueQuery
 * and appends it to the cached list, or resends the cached list. getDetail schedules a reused
 * JobExtension that calls getDetail2, which answers from a per-id cache or calls getDetail3. Each
 * filter setter drops the cached pages and bumps filterGeneration, so a query already running
 * under the old filters does not store its page.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMPrescriptionController extends QueryContinuationController {

  /**
   * Lower bound checked in listSummary3; an earlier start is refused with a message showing this
   * date in slash format.
   */
  private static final LocalDate MINIMALDATE =
    LocalDate
      .from(1, 1, 2007);
  
  private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages.getString("GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE");
  private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN = Messages.getString("ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN");

  private static final Logger logger = Logger.getLogger(DMPrescriptionController.class.getName());
  
  /**
   * Receives every list and detail outcome, including busy and error replies; the constructor
   * rejects null because no path checks it before use.
   */
  private final DMPrescriptionControllerCallback callback;
  private final Integer idPatient;

  /**
   * A single instance serves every detail request. getDetail writes id and context into it before
   * scheduling, and runWithException reads them when the job runs. They are only rewritten while
   * the job is not running.
   */
  final class JobExtension extends Job {
    private NIU_PRESCRIPTION id;
    private String context; // Reference in JavaScript/HTML
    
    public void setId(NIU_PRESCRIPTION id) {
      this.id = id;
    }
    private JobExtension(String name) {
      super(name);
    }
    
    @Override
    protected void runWithException() throws Exception {
      DMPrescriptionController.this.getDetail2(id, context, this);
    }
    
    public void setContext(String context) {
      this.context = context;
    }
  }
  
  /**
   * The default window covers the year up to today, so a first listing works without any setter
   * call.
   */
  private LocalDate start = LocalDate.today().plusYear(-1);
  private LocalDate end = LocalDate.today();
  private boolean onlyThoseWithIssue;
  private boolean includeCompletlyDispensed = false; 
  private boolean includePartiallyDispensed = true;
  private boolean includeNeverDispensed = true;
  /**
   * Page size sent to both the first summary query and each continuation.
   */
  private int limit = 50;

  /**
   * Pages accumulated so far. Null means nothing has been stored under the current filters, so the
   * next listSummary2 starts a fresh query.
   */
  private List<IPrescriptionSummary> list;
  /**
   * Result of the latest stored page; its originalTotalQuantity tells whether more pages remain,
   * and it is what continueQuery continues from.
   */
  private QueryContinuationResult lastQCR;
  /**
   * Counts filter changes, so a job that started under older filters does not store its page.
   */
  private volatile int filterGeneration;
  /**
   * Both jobs are created on first use and rescheduled afterwards, so at most one summary job and
   * one detail job exist per controller.
   */
  private Job listSummaryJob;
  private JobExtension getDetailJob;
  /**
   * Detail cache keyed by prescription id; it holds only successful results.
   */
  private Map<NIU_PRESCRIPTION, PrescriptionDrugDetails> prescriptionMapDetail;
  private final GetCandidateController findCandidateAction;
  
  public DMPrescriptionController(
      Integer idPatient,
      DMPrescriptionControllerCallback callback,
      GetCandidateController findCandidateAction
    ) {
    if (callback == null) throw new NullPointerException("callback");
    this.idPatient = idPatient;
    this.callback = callback;
    this.findCandidateAction = findCandidateAction;
    this.prescriptionMapDetail = new ConcurrentHashMap<>();
  }
  
  public void listSummary() throws Exception {
    // A request that arrives while the job is running gets a busy message through the callback
    // instead of being queued.
    if (listSummaryJob == null) {
      listSummaryJob = new Job("Sommaire des ordonnances en attente", this::listSummary2);
    } 
    if (listSummaryJob.getState() == JobStatus.RUNNING) {
      callback.listSummary(new DsqCallback<>(null, "Opération en cours...", null));
    } else {
      listSummaryJob.schedule();
    }
  }
  
  public void listSummary2(IProgressMonitor monitor) {
    // Snapshot taken when the job starts. If any filter setter runs during the query, the later
    // comparisons fail, so the page is still reported but not stored.
    final int generation = filterGeneration;
    if (list == null) {
      DsqCallback<QueryContinuationResult> r = listSummary3(monitor);
      if (generation == filterGeneration) {
        lastQCR = r.result;
        if (r.result != null) {
          list = new ArrayList<>(r.result.prescriptions);
        }
      }
      callback.listSummary(r);
    } else if (lastQCR != null && lastQCR.originalTotalQuantity.intValue() > list.size()) {
      DsqCallback<QueryContinuationResult> r = continueQuery(idPatient, lastQCR, limit, monitor);
      if (r.result != null && generation == filterGeneration) {
        lastQCR = r.result;
        list.addAll(r.result.prescriptions);
        // Replies with a result holding the whole accumulated list rather than only the new page.
        // With a total of 120 and 100 held after the append, current is 100 and remaining is 20.
        QueryContinuationResult r2 = new QueryContinuationResult();
        r2.originalTotalQuantity = lastQCR.originalTotalQuantity;
        r2.prescriptions = list;
        r2.queryId = r.result.queryId;
        r2.resultTotalQuantity = r2.originalTotalQuantity;
        r2.resultCurrentQuantity = r2.prescriptions.size();
        r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
        callback.listSummary(new DsqCallback<>(r2));
      } else {
        callback.listSummary(r);
      }
    } else {
      // No pages remain, so the cached list is resent with counts rebuilt from lastQCR, and the
      // server is not called.
      QueryContinuationResult r2 = new QueryContinuationResult();
      r2.originalTotalQuantity = lastQCR.originalTotalQuantity;
      r2.prescriptions = list;
      r2.queryId = lastQCR.queryId;
      r2.resultTotalQuantity = r2.originalTotalQuantity;
      r2.resultCurrentQuantity = r2.prescriptions.size();
      r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
      callback.listSummary(new DsqCallback<>(r2));
    }
  }
  
  protected DsqCallback<QueryContinuationResult> listSummary3(IProgressMonitor monitor) {
    final DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
    try {
      // Each validation failure returns a callback carrying only a message, so the caller gets
      // neither a result nor an exception.
      if (this.end == null || this.start == null) {
        callback.message = "Une date de début et une date de fin est requise";
        if (monitor != null) monitor.done();
        return callback;
      }
      if (this.end.before(this.start)) {
        callback.message = "La date de début doit être avant la date de fin";
        if (monitor != null) monitor.done();
        return callback;
      }
      if (this.start.before(MINIMALDATE)) {
        callback.message = "La date de début ne peut être avant " + (MINIMALDATE.formatSlash());
        if (monitor != null) monitor.done();
        return callback;
      }
      if (monitor != null) monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN, 2);

      XmlSignatureI signatureI = null;
      XmlSignatureI xmlSignatureI = null;
      // When dsq.hasSignatures reports none, only a Windows desktop goes on to build them;
      // elsewhere the request aborts with a localized message. Cancellation is checked after each
      // step, so a cancel stops before the next call.
      if (dsq.hasSignatures(this.idPatient) == false) {
        if (Application.get().getApplicationUiPlugin().isWindowsDesktop() == false) { // Besoin d'une signature pour autre OS que Windows
            throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
        }
        this.dsq.checkIfActionWasCanceled(monitor); // Verifie avant le premier message d'affichage

        final Alias alias = dsq.getAlias(monitor);
        dsq.checkIfActionWasCanceled(monitor);
        
        // Uses one of the two declared task units through a sub-monitor; worked(1) below marks the
        // other once the signatures are built.
        final String niu = this.findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));
        dsq.checkIfActionWasCanceled(monitor);

        signatureI = dsq.getSignatureI(monitor, alias);
        dsq.checkIfActionWasCanceled(monitor);
        
        xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
        dsq.checkIfActionWasCanceled(monitor);
        
        if (monitor != null) monitor.worked(1);
      }
      
      this.dsq.checkIfActionWasCanceled(monitor);

      if (monitor != null) monitor.subTask("Recherche");
      
      final ReturnObject r =
        this.dsqAccessor
          .getPrescriptionOrderSummaryServiceDM(
            signatureI,
            xmlSignatureI,
            this.idPatient,
            this.start,
            this.end,
            this.onlyThoseWithIssue,
            this.includeCompletlyDispensed,
            this.includePartiallyDispensed,
            this.includeNeverDispensed,
            this.limit
          );
      if ((r == null)) {
        throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN.toLowerCase());
      }
      
      this.dsq.manageDsqStatus(r.getStatus());
      callback.result = (QueryContinuationResult) r.getObj();

      this.dsq.checkIfActionWasCanceled(monitor);
    } catch (final StatusException | AbortException | CancelException | CannotConnectToServerException e) {
      callback.message = e.getMessage();
    } catch (Exception e) {
      callback.exception = e;
      callback.message = StringUtils.isBlank(e.getMessage()) ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"): e.getMessage();
      DMPrescriptionController.logger.log(Level.SEVERE, "Failed to list dm prescription. patient=" + this.idPatient, e);
    } finally {
      if (monitor != null) monitor.done();
    }
    return callback;
  }
    
  public void getDetail(NIU_PRESCRIPTION id, String context) throws Exception {
    if (getDetailJob == null) {
      getDetailJob = new JobExtension(OBTENTION_DE_L_ORDONNANCE_DETAILLEE);
    } 
    // Same busy rule as listSummary: a detail request arriving while a fetch runs is answered with
    // a busy message and dropped.
    if (getDetailJob.getState() == JobStatus.RUNNING) {
      callback.getDetail(id, context, new DsqCallback<>(null, "Opération en cours...", null));
    } else {
      getDetailJob.setId(id);
      getDetailJob.setContext(context);
      getDetailJob.schedule();
    }
  }
  
  protected void getDetail2(NIU_PRESCRIPTION id, String context, IProgressMonitor monitor) {
    // Cached details are returned without a server call. Only non-null results are cached, so an
    // error reply leads to a new fetch on the next request.
    PrescriptionDrugDetails d = prescriptionMapDetail.get(id);
    if (d == null) {
      DsqCallback<PrescriptionDrugDetails> c = getDetail3(id, monitor);
      if (c.result != null) {
        prescriptionMapDetail.put(id, c.result);
      }
      callback.getDetail(id, context, c);
    } else {
      callback.getDetail(id, context, new DsqCallback<>(d));
    }
  }
  
  protected DsqCallback<PrescriptionDrugDetails> getDetail3(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
    final DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>();
    if (monitor != null) monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
    try {
      XmlSignatureI signatureI = null;
      XmlSignatureI xmlSignatureI = null;
      // Same signature setup as listSummary3, but without cancellation checks between the steps.
      if (dsq.hasSignatures(idPatient) == false) {
        if (Application.get().getApplicationUiPlugin().isWindowsDesktop() == false) { // Besoin d'une signature pour autre OS que Windows 
          throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
        }
        
        final Alias alias = dsq.getAlias(monitor);
        final String niu = this.findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));
        signatureI = dsq.getSignatureI(monitor, alias);
        xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
      }
     
      final ReturnObject r =
        dsqAccessor
          .getDrugPrescriptionDetailsDM(
            signatureI,
            xmlSignatureI,
            this.idPatient,
            id.value(),
            id.version()
          );
      if ((r == null)) {
        throw new AbortException("Erreur lors de l'" + OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
      }
      
      dsq.manageDsqStatus(r.getStatus());
      callback.result = (PrescriptionDrugDetails) r.getObj();
    } catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
      callback.message = e.getMessage();
    } catch (Exception e) {
      callback.exception = e;
      callback.message = StringUtils.isBlank(e.getMessage()) ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"): e.getMessage();
      logger.log(Level.SEVERE, "Failed to get prescription device details with niu=" + id + ", patient=" + this.idPatient,  e);
    } finally {
      if (monitor != null) monitor.done();
    }
    return callback;
  }
  
  // Getters and setters
  
  public LocalDate getStart() {
    return this.start;
  }

  /**
   * Like every filter setter, drops the cached pages and bumps filterGeneration; this one also
   * empties the detail cache.
   */
  public void setStart(LocalDate start) {
    this.start = start;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
    this.prescriptionMapDetail.clear();
  }

  public LocalDate getEnd() {
    return this.end;
  }
  
  /**
   * Resets the list state but leaves the detail cache as it is.
   */
  public void setEnd(LocalDate end) {
    this.end = end;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
  }

  public boolean isOnlyThoseWithIssue() {
    return onlyThoseWithIssue;
  }

  public void setOnlyThoseWithIssue(boolean onlyThoseWithIssue) {
    this.onlyThoseWithIssue = onlyThoseWithIssue;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
  }

  public boolean isIncludeCompletlyDispensed() {
    return includeCompletlyDispensed;
  }

  public void setIncludeCompletlyDispensed(boolean includeCompletlyDispensed) {
    this.includeCompletlyDispensed = includeCompletlyDispensed;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
  }

  public boolean isIncludePartiallyDispensed() {
    return includePartiallyDispensed;
  }

  public void setIncludePartiallyDispensed(boolean includePartiallyDispensed) {
    this.includePartiallyDispensed = includePartiallyDispensed;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
  }

  public boolean isIncludeNeverDispensed() {
    return includeNeverDispensed;
  }

  public void setIncludeNeverDispensed(boolean includeNeverDispensed) {
    this.includeNeverDispensed = includeNeverDispensed;
    this.list = null;
    this.lastQCR = null;
    this.filterGeneration++;
  }

  public DMPrescriptionControllerCallback getCallback() {
    return this.callback;
  }

}
