/*
 * Loads a patient's medication summary and single medication or prescription details from the DSQ
 * service on background jobs, and reports each outcome to a DMMedicationControllerCallback.
 * listSummary runs listSummary2 on a job. listSummary2 gets the first page through listSummary3
 * once the date filters pass validation, pages in further rows with continueQuery on later calls
 * until the reported total is loaded, and after that replays the cached lists. The filter setters
 * reset the cached summary through clearLists, and a generation counter lets storeSummary drop a
 * page fetched under stale filters. Detail requests share one JobExtension and are cached per id
 * once they succeed.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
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

public class DMMedicationController extends QueryContinuationController {
    /**
     * Earliest start accepted for either date range; listSummary3 rejects any earlier start with a
     * message.
     */
    private static final LocalDate MINIMALDATE = LocalDate.from(1, 1, 2007);
    /**
     * Localized task names for the progress monitor; the fetch methods also lower-case them into
     * their abort messages when the service returns nothing.
     */
    private static final String OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION = Messages.getString("DMPrescriptionController.OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION");
    private static final String OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE = Messages.getString("DMPrescriptionController.OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE");
    private static final String OBTENTION_DU_DETAIL_DUNE_ORDONNANCE = Messages.getString("DMPrescriptionController.OBTENTION_DU_DETAIL_DUNE_ORDONNANCE");
    private static final Logger logger = Logger.getLogger(DMPrescriptionController.class.getName());
    private final DMMedicationControllerCallback callback;


    /**
     * Patient id passed to every service call and to dsq.hasSignatures.
     */
    private final Integer idPatient;

    /**
     * Single reusable job for detail fetches; it holds a medication id or a prescription id, never
     * both, and runWithException dispatches on whichever is set.
     */
    final class JobExtension extends Job {
        private NIU_OTHER_MEDICATION_DM idMedication;
        private NIU_PRESCRIPTION_DM idPrescription;
        private String context;

        private JobExtension(String name) {
            super(name);
        }

        /**
         * Does nothing if neither setter was called before scheduling.
         */
        @Override
        protected void runWithException() {
            if (idMedication != null) {
                getMedicationDetail2(idMedication, this);
            } else if (idPrescription != null) {
                getPrescriptionDetail2(idPrescription, context, this);
            }
        }

        public void setIdMedication(NIU_OTHER_MEDICATION_DM idMedication) {
            this.idMedication = idMedication;
            this.idPrescription = null;
            this.context = null;
        }

        /**
         * context is not sent to the service; getPrescriptionDetail2 only hands it back to the
         * callback.
         */
        public void setIdPrescription(NIU_PRESCRIPTION_DM idPrescription, String context) {
            this.idMedication = null;
            this.idPrescription = idPrescription;
            this.context = context;
        }
    }

    /**
     * The default administration window runs from one year ago to today, so a first listSummary
     * has a valid range without any setter call.
     */
    private LocalDate administrationEffectiveStart = LocalDate.today().plusYear(-1);
    private LocalDate administrationEffectiveEnd = LocalDate.today();
    /**
     * The amended range starts unset; listSummary3 accepts it while both ends are null and rejects
     * one end set alone.
     */
    private LocalDate amendedInTimeStart;
    private LocalDate amendedInTimeEnd;
    private boolean onlyThoseWithIssue;
    /**
     * Passed to both the first summary query and each continuation.
     */
    private int limit = 50;
    /**
     * Loaded summary rows; null until the first page is stored and again after clearLists. They
     * are read and written under the object's lock.
     */
    private List<PrescriptionDrugSummary> prescriptions;
    private List<OtherMedicationSummary> medications;
    /**
     * Last continuation result from the service; null means listSummary2 must start a fresh query.
     */
    private QueryContinuationResult summaryQCR;
    /**
     * Bumped by clearLists, so a summary job can tell that a filter changed while it ran.
     */
    private int summaryGeneration;
    /**
     * Created lazily; a listSummary call while it runs gets an in-progress message instead of a
     * second run.
     */
    private Job listSummaryJob;
    /**
     * Detail caches keyed by id; only successful details are stored, and filter changes never
     * clear them.
     */
    private Map<NIU_PRESCRIPTION_DM, PrescriptionDrugDetails> prescriptionMapDetail;
    private Map<NIU_OTHER_MEDICATION_DM, OtherMedicationDetail> medicationMapDetail;
    /**
     * Shared by both detail kinds, so a prescription request while a medication detail runs is
     * refused too; the job keeps the name of the request that created it.
     */
    private JobExtension getDetailJob;
    /**
     * Supplies the NIU needed for the XML signature when the patient has no stored signatures.
     */
    private final GetCandidateController findCandidateController;


    /**
     * Rejects a null callback or findCandidateController with NullPointerException; idPatient is
     * not checked.
     */
    public DMMedicationController(Integer idPatient, DMMedicationControllerCallback callback, GetCandidateController findCandidateController) {
        if (callback == null) {
            throw new NullPointerException("callback");
        }
        this.callback = callback;
        if (findCandidateController == null) {
            throw new NullPointerException("findCandidateController");
        }
        this.idPatient = idPatient;
        this.findCandidateController = findCandidateController;
        prescriptionMapDetail = new ConcurrentHashMap<>();
        medicationMapDetail = new ConcurrentHashMap<>();
    }

    /**
     * Returns at once; the result arrives later through callback.listSummary from the job.
     */
    public void listSummary() throws Exception {
        if (listSummaryJob == null) {
            listSummaryJob = new Job("Sommaire de la médication active", this::listSummary2);
        }
        if (listSummaryJob.getState() == JobStatus.RUNNING) {
            callback.listSummary(new DsqCallback<>(null, "Opération en cours...", null));
        } else {
            listSummaryJob.schedule();
        }
    }

    /**
     * Runs on the summary job and picks between a first query, a continuation page or a replay of
     * the cache; each of the three branches ends by calling callback.listSummary once.
     */
    public void listSummary2(IProgressMonitor monitor) {
        // The job works on a snapshot (these locals shadow the fields), so a filter change while
        // it runs cannot null the lists under it; storeSummary keeps its page only if no filter
        // changed meanwhile.
        final int generation;
        QueryContinuationResult summaryQCR;
        List<PrescriptionDrugSummary> prescriptions;
        List<OtherMedicationSummary> medications;
        // All four fields are read under the same lock that clearLists and storeSummary hold, so
        // the snapshot is consistent.
        synchronized (this) {
            generation = this.summaryGeneration;
            summaryQCR = this.summaryQCR;
            prescriptions = this.prescriptions;
            medications = this.medications;
        }
        // No summary yet, so the first query runs; a failed query leaves summaryQCR null, so the
        // next call retries from the start.
        if (summaryQCR == null){
            DsqCallback<QueryContinuationResult> summary = listSummary3(monitor);
            summaryQCR = summary.result;
            if (summary.result != null){
                prescriptions = new ArrayList<>(summary.result.drugs);
                medications = new ArrayList<>(summary.result.otherMedications);
            }
            // Also called on failure, where it stores a null summaryQCR and the unchanged snapshot
            // lists.
            storeSummary(generation, summaryQCR, prescriptions, medications);
            callback.listSummary(summary);
        } else if (summaryQCR != null && summaryQCR.originalTotalQuantity > prescriptions.size() + medications.size()){

            DsqCallback<QueryContinuationResult> summary = continueQuery(idPatient, summaryQCR, limit, monitor);
            if (summary.result != null){
                summaryQCR = summary.result;
                // Shift the sequences of the new page after those already loaded
                int maxSequenceValue = computeMaxSequenceValue();
                for (PrescriptionDrugSummary e : summary.result.drugs) {
                    e.sequence += maxSequenceValue;
                }
                for (OtherMedicationSummary e : summary.result.otherMedications) {
                    e.sequence += maxSequenceValue;
                }

                // New rows are appended after the loaded ones, so the callback sees one growing
                // list per kind.
                prescriptions.addAll(summary.result.drugs);
                medications.addAll(summary.result.otherMedications);
                storeSummary(generation, summaryQCR, prescriptions, medications);
                // The accumulated lists go out as a single result whose counts cover everything
                // loaded: a total of 120 with 110 loaded gives current 110 and remaining 10.
                QueryContinuationResult merged = new QueryContinuationResult();
                merged.originalTotalQuantity = summaryQCR.originalTotalQuantity;
                merged.drugs = prescriptions;
                merged.otherMedications = medications;
                merged.queryId = summary.result.queryId;
                merged.resultTotalQuantity = merged.originalTotalQuantity;
                merged.resultCurrentQuantity = merged.drugs.size() + merged.otherMedications.size();
                merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
                callback.listSummary(new DsqCallback<>(merged));
            } else {
                callback.listSummary(summary);
            }
        } else {
            QueryContinuationResult merged = new QueryContinuationResult();
            merged.originalTotalQuantity = summaryQCR.originalTotalQuantity;
            merged.drugs = prescriptions;
            merged.otherMedications = medications;
            merged.queryId = summaryQCR.queryId;
            merged.resultTotalQuantity = merged.originalTotalQuantity;
            merged.resultCurrentQuantity = merged.drugs.size() + merged.otherMedications.size();
            merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
            callback.listSummary(new DsqCallback<>(merged));
        }
    }

    /**
     * Highest sequence across both loaded lists, or 0 when they are null or empty.
     */
    private int computeMaxSequenceValue() {
        int max = 0;
        if (prescriptions != null) {
            for (PrescriptionDrugSummary e : prescriptions) {
                max = Math.max(max, e.sequence);
            }
        }

        if (medications != null) {
            for (OtherMedicationSummary e : medications) {
                max = Math.max(max, e.sequence);
            }
        }
        return max;
    }


    /**
     * Validates the filters, builds signatures if needed and runs the first summary query.
     * Exceptions are not thrown to the caller but reported in the returned DsqCallback as a
     * message, plus the exception itself when it is unexpected.
     */
    protected DsqCallback<QueryContinuationResult> listSummary3(IProgressMonitor monitor) {
        DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
        try {
            // Each period needs both ends or neither; any rule failure returns a message with no
            // result and never reaches the service.
            if (administrationEffectiveStart == null && administrationEffectiveEnd != null || administrationEffectiveStart != null && administrationEffectiveEnd == null){
                callback.message = "Les deux dates de période doivent être présente pour être prisent en compte";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (amendedInTimeStart == null && amendedInTimeEnd != null || amendedInTimeStart != null && amendedInTimeEnd == null){
                callback.message = "Les deux dates de Modifé doivent être présente pour être prisent en compte";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (administrationEffectiveStart != null && administrationEffectiveEnd != null && administrationEffectiveEnd.before(administrationEffectiveStart)){
                callback.message = "La date de début doit être avant la date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (amendedInTimeStart != null && amendedInTimeEnd != null && amendedInTimeEnd.before(amendedInTimeStart)){
                callback.message = "La date de début doit être avant la date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            // Start dates are checked against today and MINIMALDATE; end dates are checked only
            // against their start.
            if (administrationEffectiveStart != null && LocalDate.today().before(administrationEffectiveStart) || amendedInTimeStart != null && LocalDate.today().before(amendedInTimeStart)){
                callback.message = "Une date de début est dans le futur";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (administrationEffectiveStart != null && administrationEffectiveStart.before(MINIMALDATE) || amendedInTimeStart != null && amendedInTimeStart.before(MINIMALDATE)){
                callback.message = "La date de début ne peut être avant " + MINIMALDATE.formatSlash();
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (monitor != null) {
                // Two units: the subMonitor(1) handed to getNiu and the worked(1) after the
                // signatures are built.
                monitor.beginTask(OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION, 2);
            }

            XmlSignatureI signature = null;
            XmlSignatureI xmlSignature = null;
            // Without signatures stored for the patient they are built here, which only the
            // Windows desktop UI allows; otherwise both stay null and are passed as null to the
            // service.
            if (!dsq.hasSignatures(idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }
                // Cancellation is checked between steps, so a cancel stops the work before the
                // next step starts.
                dsq.checkIfActionWasCanceled(monitor);
                Alias alias = dsq.getAlias(monitor);
                dsq.checkIfActionWasCanceled(monitor);
                String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
                dsq.checkIfActionWasCanceled(monitor);
                signature = dsq.getSignatureI(monitor, alias);
                dsq.checkIfActionWasCanceled(monitor);
                xmlSignature = dsq.getXmlSignatureI(monitor, alias, niu);
                dsq.checkIfActionWasCanceled(monitor);
                if (monitor != null) {
                    monitor.worked(1);
                }
            }
            dsq.checkIfActionWasCanceled(monitor);
            if (monitor != null) {
                monitor.subTask("Recherche");
            }
            // Every filter is sent as it is, including null amended dates, together with limit.
            ReturnObject returnObject = dsqAccessor.getMedicationSummaryServiceDM(signature, xmlSignature, administrationEffectiveStart, administrationEffectiveEnd, amendedInTimeStart, amendedInTimeEnd, onlyThoseWithIssue, idPatient, limit);
            if (returnObject == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DU_SOMMAIRE_DE_LA_MEDICATION.toLowerCase());
            }
            // The status goes to dsq.manageDsqStatus before the result is cast and used.
            dsq.manageDsqStatus(returnObject.getStatus());
            callback.result = (QueryContinuationResult) returnObject.getObj();
            dsq.checkIfActionWasCanceled(monitor);
        } catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.message = e.getMessage();
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE, "Failed to get dm summary list. patient=" + idPatient, e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }

    /**
     * Refused with an in-progress message while any detail job runs, including a medication one;
     * otherwise the job is pointed at this id and scheduled.
     */
    public void getPrescriptionDetail(NIU_PRESCRIPTION_DM id, String context) throws Exception {
        if (getDetailJob == null) {
            getDetailJob = new JobExtension(OBTENTION_DU_DETAIL_DUNE_ORDONNANCE);
        }
        if (getDetailJob.getState() == JobStatus.RUNNING) {
            callback.getPrescriptionDetail(id, context, new DsqCallback<>(null, "Opération en cours...", null));
        } else {
            getDetailJob.setIdPrescription(id, context);
            getDetailJob.schedule();
        }
    }

    protected void getPrescriptionDetail2(NIU_PRESCRIPTION_DM id, String context, IProgressMonitor monitor) {
        // A cached detail is answered straight from the map without a service call.
        PrescriptionDrugDetails detail = prescriptionMapDetail.get(id);
        if (detail == null) {
            DsqCallback<PrescriptionDrugDetails> detailCallback = getPrescriptionDetail3(id, monitor);
            // Failed fetches are not cached, so asking again retries the service.
            if (detailCallback.result != null){
                prescriptionMapDetail.put(id, detailCallback.result);
            }
            callback.getPrescriptionDetail(id, context, detailCallback);
        } else {
            callback.getPrescriptionDetail(id, context, new DsqCallback<>(detail));
        }
    }

    public void getMedicationDetail(NIU_OTHER_MEDICATION_DM id) throws Exception {
        if (getDetailJob == null) {
            getDetailJob = new JobExtension(OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE);
        }
        if (getDetailJob.getState() == JobStatus.RUNNING) {
            callback.getMedicationDetail(id, new DsqCallback<>(null, "Opération en cours...", null));
        } else {
            getDetailJob.setIdMedication(id);
            getDetailJob.schedule();
        }
    }

    protected void getMedicationDetail2(NIU_OTHER_MEDICATION_DM id, IProgressMonitor monitor) {
        OtherMedicationDetail detail = medicationMapDetail.get(id);
        if (detail == null) {
            DsqCallback<OtherMedicationDetail> detailCallback = getMedicationDetail3(id, monitor);
            if (detailCallback.result != null){
                medicationMapDetail.put(id, detailCallback.result);
            }
            callback.getMedicationDetail(id, detailCallback);
        } else {
            callback.getMedicationDetail(id, new DsqCallback<>(detail));
        }
    }

    /**
     * Handles signatures like listSummary3 but without cancellation checks; the prescription is
     * addressed by id.value() and id.version().
     */
    protected DsqCallback<PrescriptionDrugDetails> getPrescriptionDetail3(NIU_PRESCRIPTION_DM id, IProgressMonitor monitor) {
        DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>();
        if (monitor != null) {
            monitor.beginTask(OBTENTION_DU_DETAIL_DUNE_ORDONNANCE, 3);
        }
        try {
            XmlSignatureI signature = null;
            XmlSignatureI xmlSignature = null;
            if (!dsq.hasSignatures(idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }
                Alias alias = dsq.getAlias(monitor);
                String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
                signature = dsq.getSignatureI(monitor, alias);
                xmlSignature = dsq.getXmlSignatureI(monitor, alias, niu);
            }
            ReturnObject returnObject = dsqAccessor.getDrugPrescriptionDetailsDM(signature, xmlSignature, idPatient, id.value(), id.version());
            if (returnObject == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DU_DETAIL_DUNE_ORDONNANCE.toLowerCase());
            }
            dsq.manageDsqStatus(returnObject.getStatus());
            callback.result = (PrescriptionDrugDetails) returnObject.getObj();
        } catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.message = e.getMessage();
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE, "Failed to get prescription drug details with niu=" + id + ", patient=" + idPatient, e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }

    protected DsqCallback<OtherMedicationDetail> getMedicationDetail3(NIU_OTHER_MEDICATION_DM id, IProgressMonitor monitor) {
        DsqCallback<OtherMedicationDetail> callback = new DsqCallback<>();
        if (monitor != null) {
            monitor.beginTask(OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE, 3);
        }
        try {
            XmlSignatureI signature = null;
            XmlSignatureI xmlSignature = null;
            if (!dsq.hasSignatures(idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }
                Alias alias = dsq.getAlias(monitor);
                String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
                signature = dsq.getSignatureI(monitor, alias);
                xmlSignature = dsq.getXmlSignatureI(monitor, alias, niu);
            }
            // All summary filters are passed as null or false and the limit as null; the
            // medication is selected by id.
            ReturnObject returnObject = dsqAccessor.getMedicationDetailServiceDM(signature, xmlSignature, null, null, null, null, false, id, idPatient, null);
            if (returnObject == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DU_DETAIL_DUN_MEDICAMENT_SANS_ORDONNANCE.toLowerCase());
            }
            dsq.manageDsqStatus(returnObject.getStatus());
            QueryContinuationResult qcr = (QueryContinuationResult) returnObject.getObj();
            // The detail is the first element; an empty list or a null result makes this throw,
            // and the generic catch below reports it.
            callback.result = qcr.otherMedicationsDetails.get(0);
        } catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.message = e.getMessage();
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE, "Failed to get prescription drug details with niu=" + id + ", patient=" + idPatient, e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }

    public boolean isOnlyThoseWithIssue() {
        return onlyThoseWithIssue;
    }

    /**
     * Every filter setter calls clearLists, so the next listSummary starts a new query instead of
     * continuing the old one.
     */
    public void setOnlyThoseWithIssue(boolean onlyThoseWithIssue) {
        this.onlyThoseWithIssue = onlyThoseWithIssue;
        clearLists();
    }

    public LocalDate getAdministrationEffectiveStart() {
        return administrationEffectiveStart;
    }

    public void setAdministrationEffectiveStart(LocalDate administrationEffectiveStart) {
        this.administrationEffectiveStart = administrationEffectiveStart;
        clearLists();
    }

    /**
     * Drops the page if clearLists ran after the job took its snapshot. For example, a job starts
     * at generation 4, a setter moves the counter to 5, and the job's store is ignored.
     */
    private synchronized void storeSummary(int generation, QueryContinuationResult summaryQCR, List<PrescriptionDrugSummary> prescriptions, List<OtherMedicationSummary> medications) {
        if (generation != this.summaryGeneration)
            return;
        this.summaryQCR = summaryQCR;
        this.prescriptions = prescriptions;
        this.medications = medications;
    }

    /**
     * Bumps the generation and nulls the state under one lock, so the later store of any running
     * summary job is discarded.
     */
    private synchronized void clearLists() {
        this.summaryGeneration++;
        this.prescriptions = null;
        this.medications = null;
        this.summaryQCR = null;
    }

    public LocalDate getAdministrationEffectiveEnd() {
        return administrationEffectiveEnd;
    }

    public void setAdministrationEffectiveEnd(LocalDate administrationEffectiveEnd) {
        this.administrationEffectiveEnd = administrationEffectiveEnd;
        clearLists();
    }

    public LocalDate getAmendedInTimeStart() {
        return amendedInTimeStart;
    }

    public void setAmendedInTimeStart(LocalDate amendedInTimeStart) {
        this.amendedInTimeStart = amendedInTimeStart;
        clearLists();
    }

    public LocalDate getAmendedInTimeEnd() {
        return amendedInTimeEnd;
    }

    public void setAmendedInTimeEnd(LocalDate amendedInTimeEnd) {
        this.amendedInTimeEnd = amendedInTimeEnd;
        clearLists();
    }

    public DMMedicationControllerCallback getCallback() {
        return callback;
    }
}
