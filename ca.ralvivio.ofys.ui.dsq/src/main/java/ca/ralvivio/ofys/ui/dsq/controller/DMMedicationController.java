/*
 * Fetches a patient's medication summary (prescriptions and other medications) and single-item
 * details from the DSQ service in Eclipse background jobs, and reports every outcome through
 * DMMedicationControllerCallback. The summary is paged: the first run sends the full filtered
 * query through listSummary3, later runs continue the query while the server total exceeds what is
 * loaded, appending each page, and once all is loaded they resend the cached lists. Changing the
 * patient or a filter clears the lists and bumps a generation counter, so a job that finishes
 * afterwards drops its result. Details are cached per id and fetched by one shared JobExtension.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.MySubProgressMonitor;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Used from the caller's thread (setters, listSummary, the detail requests) and from job threads
 * (the methods ending in 2 and 3); summary state is guarded by this, detail caches are concurrent
 * maps.
 */
public class DMMedicationController extends QueryContinuationController {
  
  /**
   * Earliest start date accepted by listSummary3; an earlier administration or amendment start is
   * rejected with a message quoting this date in slash format.
   */
  private static final LocalDate MINIMALDATE = LocalDate.from(1, 1, 2007);

  /**
   * One job reused for both detail kinds: each setter leaves exactly one id non-null, and run
   * dispatches on it. run returns OK even on failure, because errors travel to the callback inside
   * the DsqCallback.
   */
  final class JobExtension extends Job {
    private NIU_OTHER_MEDICATION_DM idMedication;
    private NIU_PRESCRIPTION_DM idPrescription;
    private String context;
    
    private JobExtension(String name) {
      super(name);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      if (idMedication != null) {
        getMedicationDetail2(idMedication, monitor);
      } else if (idPrescription != null) {
        getPrescriptionDetail2(idPrescription, context, monitor);
      }
      return Status.OK_STATUS;
    }

    public void setIdMedication(NIU_OTHER_MEDICATION_DM idMedication) {
      this.idMedication = idMedication;
      this.idPrescription = null;
      this.context = null;
    }

    /**
     * The context is not used here; it is passed through unchanged to
     * callback.getPrescriptionDetail.
     */
    public void setIdPrescription(NIU_PRESCRIPTION_DM idPrescription, String context) {
      this.idMedication = null;
      this.idPrescription = idPrescription;
      this.context = context;
    }
  }

  private static final String OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION = Messages.getString("DMPrescriptionController.OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION", new String[0]);

  private static final String OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE = Messages.getString("DMPrescriptionController.OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE", new String[0]);

  private static final String OBTENTION_DU_DETAIL_DUNE_ORDONNANCE = Messages.getString("DMPrescriptionController.OBTENTION_DU_DETAIL_DUNE_ORDONNANCE", new String[0]);

  private static final Logger logger = Logger.getLogger(DMPrescriptionController.class.getName());

  /**
   * Never null (checked in the constructor); receives results, errors and the "Opération en
   * cours..." busy notices.
   */
  private final DMMedicationControllerCallback callback;

  private IPatient patient;
  
  /**
   * The default administration window runs from one year ago to today; listSummary3 requires both
   * ends set or both null.
   */
  private LocalDate administrationEffectiveStart = LocalDate.today().plusYear(-1);

  private LocalDate administrationEffectiveEnd = LocalDate.today();

  /**
   * The amendment window starts unset; like the administration window, both ends must be set
   * together.
   */
  private LocalDate amendedInTimeStart;

  private LocalDate amendedInTimeEnd;

  private boolean onlyThoseWithIssue;
  
  /**
   * Page size sent with the first summary query and with every continuation.
   */
  private int limit = 50;

  /**
   * Accumulated summary pages; null before the first successful query and after clearLists.
   * Whenever summaryQCR is non-null these lists are non-null too, since both are set in the same
   * locked block.
   */
  private List<PrescriptionDrugSummary> prescriptions;

  private List<OtherMedicationSummary> medications;

  /**
   * Last server result; null means the next listSummary2 starts a fresh query. Its
   * originalTotalQuantity is compared with the loaded count to decide whether more pages exist.
   */
  private QueryContinuationResult summaryQCR;

  /**
   * Incremented by every clearLists, so a summary job can tell that its result belongs to an older
   * patient or filter. Guarded by this, like the summary state.
   */
  private int summaryGeneration;
  
  /**
   * Detail caches keyed by id, written from job threads; only setPatient clears them, so filter
   * changes keep cached details.
   */
  private Map<NIU_PRESCRIPTION_DM, PrescriptionDrugDetails> prescriptionMapDetail;
  
  private Map<NIU_OTHER_MEDICATION_DM, OtherMedicationDetail> medicationMapDetail;

  /**
   * Created lazily by listSummary and reused for every later call.
   */
  private Job listSummaryJob;

  private JobExtension getDetailJob;

  private FindCandidateAction findCandidateAction;

  public DMMedicationController(final DMMedicationControllerCallback callback, final BaseDSQAction dsq, final FindCandidateAction findCandidateAction) {
    super(dsq);
    if (callback == null) {
      throw new NullPointerException("callback");
    }
    this.callback = callback;
    this.findCandidateAction = findCandidateAction;
    this.prescriptionMapDetail = new ConcurrentHashMap<>();
    this.medicationMapDetail = new ConcurrentHashMap<>();
  }

  /**
   * Schedules the summary job, or, when it is already running, immediately reports a busy message
   * instead of queueing a second run.
   */
  public void listSummary() {
    if (listSummaryJob == null) {
      listSummaryJob = new Job("Sommaire de la médication active") {

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
          listSummary2(monitor);
          return Status.OK_STATUS;
        }
        
      };
    }
    if (listSummaryJob.getState() == Job.RUNNING) {
      callback.listSummary(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
    } else {
      listSummaryJob.schedule();
    }
  }
  
  /**
   * Snapshots the shared state under the lock, then does the slow service call outside it and
   * re-checks the generation before storing anything. The branch depends on the snapshot: no
   * result yet means a fresh query, more pages means a continuation, otherwise the cached lists
   * are resent.
   */
  protected void listSummary2(final IProgressMonitor monitor) {
    final int generation;
    final QueryContinuationResult heldQCR;
    final IPatient heldPatient;
    final boolean morePages;
    synchronized (this) {
      generation = summaryGeneration;
      heldQCR = summaryQCR;
      heldPatient = patient;
      // Example: originalTotalQuantity 120 with 30 prescriptions and 20 medications loaded gives
      // 120 > 50, so a continuation runs; once 120 items are loaded, the third branch is taken.
      morePages = heldQCR != null && heldQCR.originalTotalQuantity.intValue() > prescriptions.size() + medications.size();
    }
    // A result obtained after a patient or filter change is neither stored nor shown; the callback
    // gets neither a result nor a message, as for a cancellation.
    // les différentes pages
    if (heldQCR == null) {
      // Runs without the lock because it blocks on signature prompts and the network.
      final DsqCallback<QueryContinuationResult> r = this.listSummary3(monitor);
      final boolean current;
      synchronized (this) {
        current = generation == summaryGeneration;
        if (current) {
          // Stored even when null, so a failed first query leaves summaryQCR null and the next
          // call retries from scratch; the lists are copied into ArrayLists so later pages can be
          // appended.
          summaryQCR = r.result;
          if (r.result != null) {
            prescriptions = new ArrayList<>(r.result.drugs);
            medications = new ArrayList<>(r.result.otherMedications);
          }
        }
      }
      callback.listSummary(current ? r : new DsqCallback<QueryContinuationResult>());
    } else if (morePages) {
      // Uses the patient snapshot, so a patient change during the call is caught by the generation
      // check rather than mixing patients.
      final DsqCallback<QueryContinuationResult> r = this.continueQuery(heldPatient, heldQCR, limit, monitor);
      if (r.result != null) {
        final QueryContinuationResult r2 = new QueryContinuationResult();
        final boolean current;
        synchronized (this) {
          current = generation == summaryGeneration;
          if (current) {
            summaryQCR = r.result;
            // Shifts the new page's sequence numbers past those already loaded so they stay unique
            // across pages: with a loaded maximum of 50, page sequences 1, 2, 3 become 51, 52, 53.
            final int maxSequenceValue = computeMaxSequenceValue();
            for (final PrescriptionDrugSummary e : r.result.drugs) {
              e.sequence += maxSequenceValue;
            }
            for (final OtherMedicationSummary e : r.result.otherMedications) {
              e.sequence += maxSequenceValue;
            }
            prescriptions.addAll(r.result.drugs);
            medications.addAll(r.result.otherMedications);
            // Builds a cumulative view: the total from the server, the current count from
            // everything loaded, the remainder as their difference (total 120, 100 loaded gives 20
            // remaining). drugs and otherMedications refer to the controller's own list objects,
            // not copies.
            r2.originalTotalQuantity = summaryQCR.originalTotalQuantity;
            r2.drugs = prescriptions;
            r2.otherMedications = medications;
            r2.queryId = r.result.queryId;
            r2.resultTotalQuantity = r2.originalTotalQuantity;
            r2.resultCurrentQuantity = r2.drugs.size() + r2.otherMedications.size();
            r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
          }
        }
        callback.listSummary(current ? new DsqCallback<QueryContinuationResult>(r2) : new DsqCallback<QueryContinuationResult>());
      } else {
        // A failed or empty continuation is passed on as is, leaving the stored state unchanged,
        // so the next call continues from the same point.
        callback.listSummary(r);
      }
    } else {
      // Everything is already loaded: rebuilds the cumulative view from the cache without calling
      // the server.
      final QueryContinuationResult r2 = new QueryContinuationResult();
      final boolean current;
      synchronized (this) {
        current = generation == summaryGeneration;
        if (current) {
          r2.originalTotalQuantity = summaryQCR.originalTotalQuantity;
          r2.drugs = prescriptions;
          r2.otherMedications = medications;
          r2.queryId = summaryQCR.queryId;
          r2.resultTotalQuantity = r2.originalTotalQuantity;
          r2.resultCurrentQuantity = r2.drugs.size() + r2.otherMedications.size();
          r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
        }
      }
      callback.listSummary(current ? new DsqCallback<QueryContinuationResult>(r2) : new DsqCallback<QueryContinuationResult>());
    }
  }

  /**
   * Largest sequence across both lists, 0 when both are null or empty; called while holding the
   * lock.
   */
  private int computeMaxSequenceValue() {
    int v = 0;
    if (prescriptions != null) {
      for (final PrescriptionDrugSummary e : prescriptions) {
        v = Math.max(v, e.sequence);
      }
    }
    if (medications != null) {
      for (final OtherMedicationSummary e : medications) {
        v = Math.max(v, e.sequence);
      }
    }
    return v;
  }

  /**
   * Validates the filters first and returns with only a message when they fail, without contacting
   * the server. It then obtains signatures if needed and sends the query. Every failure is turned
   * into fields of the returned DsqCallback rather than thrown.
   */
  private DsqCallback<QueryContinuationResult> listSummary3(final IProgressMonitor monitor) {
    final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
    try {
      // Cohérence des 4 dates
      if (administrationEffectiveStart == null && administrationEffectiveEnd != null || administrationEffectiveStart != null && administrationEffectiveEnd == null) {
        callback.message = "Les deux dates de période doivent être présente pour être prisent en compte";
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      if (amendedInTimeStart == null && amendedInTimeEnd != null || amendedInTimeStart != null && amendedInTimeEnd == null) {
        callback.message = "Les deux dates de Modifé doivent être présente pour être prisent en compte";
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      // Only checked when both ends are set; an end before the start is rejected.
      if (administrationEffectiveStart != null && administrationEffectiveEnd != null && administrationEffectiveEnd.before(administrationEffectiveStart)) {
        callback.message = "La date de début doit être avant la date de fin";
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      if (amendedInTimeStart != null && amendedInTimeEnd != null && amendedInTimeEnd.before(amendedInTimeStart)) {
        callback.message = "La date de début doit être avant la date de fin";
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      // Either window starting after today is rejected.
      if (administrationEffectiveStart != null && LocalDate.today().before(administrationEffectiveStart) || amendedInTimeStart != null && LocalDate.today().before(amendedInTimeStart)) {
        callback.message = "Une date de début est dans le futur";
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      
      if (administrationEffectiveStart != null && administrationEffectiveStart.before(MINIMALDATE)
          || amendedInTimeStart != null && amendedInTimeStart.before(MINIMALDATE)) {
        callback.message = "La date de début ne peut être avant "+MINIMALDATE.formatSlash();
        if (monitor != null) {
          monitor.done();
        }
        return callback;
      }
      
      // Two work units: one consumed by the sub-monitor passed to getNiu, the other marked once
      // the signatures are obtained.
      if (monitor != null) {
        monitor.beginTask(OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION, 2);
      }

      Signature signature = null;
      Signature signatureNiu = null;
      // Signatures are only produced when dsq holds none for this patient; otherwise both stay
      // null and go to the service that way. Producing them is only supported on Windows, and
      // elsewhere the call aborts with the ABSENCE_SIGN_DSQ message. Cancellation is checked
      // between each slow step.
      if (!dsq.hasSignatures(patient.getId())) {
        if (!UI.OS_WINDOWS) {
          throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ", new String[0]));
        }
        dsq.checkIfActionWasCanceled(monitor);
        final Alias alias = dsq.getAlias(monitor);

        dsq.checkIfActionWasCanceled(monitor);
        final String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));

        dsq.checkIfActionWasCanceled(monitor);
        signature = dsq.getSignatureI(monitor, alias, null);

        dsq.checkIfActionWasCanceled(monitor);
        signatureNiu = dsq.getXmlSignatureI(monitor, alias, null, niu);
        dsq.checkIfActionWasCanceled(monitor);
        
        if (monitor != null) {
          monitor.worked(1);
        }
      }

      dsq.checkIfActionWasCanceled(monitor);
      if (monitor != null) {
        monitor.subTask("Recherche");
      }
      final XSession session = Application.get().getGlobalInstances().getSession();
      final int idPatient = patient.getId();
      // Sends every filter, the page size and the signatures; the result's object is cast to
      // QueryContinuationResult after manageDsqStatus has processed the returned status.
      final ReturnObject r = DSQAccessorClient.getInstance()
                                              .getMedicationSummaryServiceDM(session, administrationEffectiveStart, administrationEffectiveEnd, amendedInTimeStart, amendedInTimeEnd, onlyThoseWithIssue,
                                                                             idPatient, limit, signature, signatureNiu);
      if (r == null) {
        throw new AbortException(new StringBuilder("Erreur lors de l'").append(OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION.toLowerCase())
                                                                       .toString());
      }
      dsq.manageDsqStatus(r.getStatus());
      callback.result = (QueryContinuationResult) r.getObj();
      dsq.checkIfActionWasCanceled(monitor);
    } catch (final CannotConnectToServerException e) {
      callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
      return callback;
    } catch (final InterruptedException e) {
      // No problem
    } catch (final StatusException | AbortException e) {
      callback.message = e.getMessage();
      return callback;
    } catch (final CancelException e) {
      // No problem, ok
    } catch (final Exception e) {
      callback.exception = e;
      callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage();
      logger.log(Level.SEVERE, new StringBuilder("Failed to get dm summary list. patient=").append(StringUtils.safeToString(logger, patient)).toString(),
                 e);
      return callback;
     } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
    return callback;
  }
  
  /**
   * Shares getDetailJob with prescription details, so while either kind is running a new request
   * of either kind gets the busy message. The job keeps the name given when it was first created.
   */
  public void getMedicationDetail(final NIU_OTHER_MEDICATION_DM id) {
    if (getDetailJob == null) {
      getDetailJob = new JobExtension(OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE);
    }
    if (getDetailJob.getState() == Job.RUNNING) {
      callback.getMedicationDetail(id, new DsqCallback<OtherMedicationDetail>(null, "Opération en cours...", null));
    } else {
      getDetailJob.setIdMedication(id);
      getDetailJob.schedule();
    }
  }

  public void getPrescriptionDetail(final NIU_PRESCRIPTION_DM id, final String context) {
    if (getDetailJob == null) {
      getDetailJob = new JobExtension(OBTENTION_DU_DETAIL_DUNE_ORDONNANCE);
    }
    if (getDetailJob.getState() == Job.RUNNING) {
      callback.getPrescriptionDetail(id, context, new DsqCallback<PrescriptionDrugDetails>(null, "Opération en cours...", null));
    } else {
      getDetailJob.setIdPrescription(id, context);
      getDetailJob.schedule();
    }
  }

  /**
   * Serves from the cache when possible; only successful results are cached, so a failed fetch is
   * retried on the next request.
   */
  protected void getPrescriptionDetail2(final NIU_PRESCRIPTION_DM id, final String context, final IProgressMonitor monitor) {
    PrescriptionDrugDetails d = prescriptionMapDetail.get(id);
    if (d == null) {
      final DsqCallback<PrescriptionDrugDetails> c = getPrescriptionDetail3(id, monitor);
      if (c.result != null) {
        prescriptionMapDetail.put(id, c.result);
      }
      callback.getPrescriptionDetail(id, context, c);
    } else {
      callback.getPrescriptionDetail(id, context, new DsqCallback<PrescriptionDrugDetails>(d));
    }
  }

  protected void getMedicationDetail2(final NIU_OTHER_MEDICATION_DM id, final IProgressMonitor monitor) {
    OtherMedicationDetail d = medicationMapDetail.get(id);
    if (d == null) {
      final DsqCallback<OtherMedicationDetail> c = getMedicationDetail3(id, monitor);
      if (c.result != null) {
        medicationMapDetail.put(id, c.result);
      }
      callback.getMedicationDetail(id, c);
    } else {
      callback.getMedicationDetail(id, new DsqCallback<OtherMedicationDetail>(d));
    }
  }

  /**
   * Same signature steps as the summary, without the cancellation checks between them; the
   * prescription is identified to the service by its id value and version.
   */
  private DsqCallback<PrescriptionDrugDetails> getPrescriptionDetail3(final NIU_PRESCRIPTION_DM id, final IProgressMonitor monitor) {
    final DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<PrescriptionDrugDetails>();
    if (monitor != null) {
      monitor.beginTask(OBTENTION_DU_DETAIL_DUNE_ORDONNANCE, 3);
    }
    try {

      Signature signature = null;
      Signature signatureNiu = null;
      if (!dsq.hasSignatures(patient.getId())) {
        if (!UI.OS_WINDOWS) {
          throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ", new String[0]));
        }
        final Alias alias = dsq.getAlias(monitor);
        final String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));

        signature = dsq.getSignatureI(monitor, alias, null);
        signatureNiu = dsq.getXmlSignatureI(monitor, alias, null, niu);
      }

      final XSession session = Application.get().getGlobalInstances().getSession();

      final ReturnObject r = DSQAccessorClient.getInstance()
                                              .getDrugPrescriptionDetailsDM(session, patient.getId(), id.value(), id.version(), signature, signatureNiu);
      if (r == null) {
        throw new AbortException(new StringBuilder("Erreur lors de l'").append(OBTENTION_DU_DETAIL_DUNE_ORDONNANCE.toLowerCase())
                                                                       .toString());
      }
      dsq.manageDsqStatus(r.getStatus());
      callback.result = (PrescriptionDrugDetails) r.getObj();
    } catch (final CannotConnectToServerException e) {
      callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
      return callback;
    } catch (final InterruptedException e) {
      // No problem
    } catch (final StatusException | AbortException e) {
      callback.message = e.getMessage();
      return callback;
    } catch (final CancelException e) {
      // No problem, ok
    } catch (final Exception e) {
      callback.exception = e;
      callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage();
      logger.log(Level.SEVERE, new StringBuilder("Failed to get prescription drug details with niu=").append(id)
                                                                                                    .append(", patient=")
                                                                                                    .append(StringUtils.safeToString(logger, patient))
                                                                                                    .toString(),
                 e);
      return callback;
     } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
    return callback;
  }

  private DsqCallback<OtherMedicationDetail> getMedicationDetail3(final NIU_OTHER_MEDICATION_DM id, final IProgressMonitor monitor) {
    final DsqCallback<OtherMedicationDetail> callback = new DsqCallback<OtherMedicationDetail>();
    if (monitor != null) {
      monitor.beginTask(OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE, 3);
    }
    try {

      Signature signature = null;
      Signature signatureNiu = null;
      if (!dsq.hasSignatures(patient.getId())) {
        if (!UI.OS_WINDOWS) {
          throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ", new String[0]));
        }
        final Alias alias = dsq.getAlias(monitor);
        final String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));

        signature = dsq.getSignatureI(monitor, alias, null);
        signatureNiu = dsq.getXmlSignatureI(monitor, alias, null, niu);
      }

      final XSession session = Application.get().getGlobalInstances().getSession();

      // Uses the medication detail service with the date filters null, the issue filter false and
      // no limit, identifying the medication only by its id and the patient.
      final ReturnObject r = DSQAccessorClient.getInstance()
                                              .getMedicationDetailServiceDM(session, null, null, null, null, false, id, patient.getId(), null, signature, signatureNiu);
      if (r == null) {
        throw new AbortException(new StringBuilder("Erreur lors de l'").append(OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE.toLowerCase())
                                                                       .toString());
      }
      dsq.manageDsqStatus(r.getStatus());
      final QueryContinuationResult qcr = (QueryContinuationResult) r.getObj();
      // Takes the first other-medication detail; an empty list raises IndexOutOfBoundsException,
      // which the generic catch reports as an unexpected error.
      callback.result = qcr.otherMedicationsDetails.get(0);
    } catch (final CannotConnectToServerException e) {
      callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
      return callback;
    } catch (final InterruptedException e) {
      // No problem
    } catch (final StatusException | AbortException e) {
      callback.message = e.getMessage();
      return callback;
    } catch (final CancelException e) {
      // No problem, ok
    } catch (final Exception e) {
      callback.exception = e;
      callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage();
      logger.log(Level.SEVERE, new StringBuilder("Failed to get prescription drug details with niu=").append(id)
                                                                                                    .append(", patient=")
                                                                                                    .append(StringUtils.safeToString(logger, patient))
                                                                                                    .toString(),
                 e);
      return callback;
     } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
    return callback;
  }

  /**
   * A new patient invalidates both the summary and the detail caches, since cached details belong
   * to the previous patient.
   */
  public void setPatient(final IPatient patient) {
    this.patient = patient;
    clearLists();
    clearDetails();
  }

  private void clearDetails() {
    this.medicationMapDetail.clear();
    this.prescriptionMapDetail.clear();
  }

  public boolean isOnlyThoseWithIssue() {
    return onlyThoseWithIssue;
  }

  /**
   * Each filter setter clears only the summary; detail caches are kept because detail queries do
   * not use the filters.
   */
  public void setOnlyThoseWithIssue(final boolean onlyThoseWithIssue) {
    this.onlyThoseWithIssue = onlyThoseWithIssue;
    clearLists();
  }

  /**
   * Date de début pour administration effective
   */
  public LocalDate getAdministrationEffectiveStart() {
    return administrationEffectiveStart;
  }

  /**
   * Date de début pour administration effective
   */
  public void setAdministrationEffectiveStart(final LocalDate administrationEffectiveStart) {
    this.administrationEffectiveStart = administrationEffectiveStart;
    clearLists();
  }

  /**
   * Bumps the generation so a summary job still running discards its result, and nulls summaryQCR
   * so the next listSummary starts a fresh query.
   */
  private synchronized void clearLists() {
    this.summaryGeneration++;
    this.prescriptions = null;
    this.medications = null;
    this.summaryQCR = null;
  }

  /**
   * Date de fin pour administration effective
   */
  public LocalDate getAdministrationEffectiveEnd() {
    return administrationEffectiveEnd;
  }

  /**
   * Date de fin pour administration effective
   */
  public void setAdministrationEffectiveEnd(final LocalDate administrationEffectiveEnd) {
    this.administrationEffectiveEnd = administrationEffectiveEnd;
    clearLists();
  }

  /**
   * Date de début pour cette modification.
   */
  public LocalDate getAmendedInTimeStart() {
    return amendedInTimeStart;
  }

  /**
   * Date de début pour cette modification.
   */
  public void setAmendedInTimeStart(final LocalDate amendedInTimeStart) {
    this.amendedInTimeStart = amendedInTimeStart;
    clearLists();
  }

  /**
   * Date de fin pour cette modification.
   */
  public LocalDate getAmendedInTimeEnd() {
    return amendedInTimeEnd;
  }

  /**
   * Date de fin pour cette modification.
   */
  public void setAmendedInTimeEnd(final LocalDate amendedInTimeEnd) {
    this.amendedInTimeEnd = amendedInTimeEnd;
    clearLists();
  }

}
