/*
 * Fetches one laboratory report for a patient on a background Job and reports the outcome through
 * an overridable callback hook, with the same job and cache pattern as the list controller.
 * setXImage picks the report: it checks that the image belongs to the patient, takes the request
 * id and report type from the image's DSQ value, and pre-builds a Candidate from the cached
 * patient when a NIU is known. get() schedules get2, which serves the cached LaboReport or calls
 * get3 to obtain the candidate, signatures if none are stored, and the report. A generation
 * counter, bumped by clear(), keeps a report fetched under old settings from being cached. Static
 * helpers format ids, codes and NIUs as "a;b" strings.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetLaboReportController {
    
    private static final String OBTENTION_DU_RAPPORT = "Obtention du rapport";
    private static final Logger logger = Logger.getLogger(GetLaboReportController.class.getName());
    private Integer idPatient;
    /**
     * Request id and report type are null until setXImage receives an image with a DSQ value, and
     * are passed to the accessor as they stand.
     */
    private Id idRequest;
    private Code reportType;
    /**
     * Cached report; null means get2 must fetch it.
     */
    private LaboReport result;
    /**
     * Read by the Job thread in get2 and bumped by clear() from the caller, hence volatile.
     */
    private volatile int generation;
    private Job get;
    private GetCandidateController findCandidateAction;
     private final IDSQPluginController dsq;
     private final IDSQAccessor dsqAccessor;
     private XPatientImage patientImage;
     /**
      * Built by setXImage from the cached patient and replaced by get3 with the candidate returned
      * by GetCandidateController.
      */
     private Candidate candidate;

    /**
     * Unlike the list controller, a null idPatient is rejected here.
     */
    public GetLaboReportController(final Integer idPatient, final GetCandidateController findCandidateAction) {
        if (findCandidateAction == null)
            throw new NullPointerException("findCandidateAction");
        if (idPatient == null)
            throw new NullPointerException("idPatient");
        this.idPatient = idPatient;
        dsq = Application.get().getDsqPluginController();
        dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
        this.findCandidateAction = findCandidateAction;
    }

    public void callback(DsqCallback<LaboReport> dsqCallback) {}

    /**
     * The Job is created on first use and reused; a request made while it runs gets only a message
     * callback.
     */
    public void get() throws Exception{
         if (get == null)
             get = new Job(OBTENTION_DU_RAPPORT, this::get2);
        if (isRunning())
        {
            callback(new DsqCallback<LaboReport>(null,
                    "Opération en cours...", null));
        }
        else
            get.schedule();    
    }
    
    /**
     * True while the Job is fetching a report.
     */
    public boolean isRunning() {
        return get != null && get.getState() == JobStatus.RUNNING;
    }

    /**
     * Worked example: if setXImage runs while a fetch started at generation 5 is in progress,
     * generation becomes 6. The report is delivered but not cached.
     */
    public void get2(IProgressMonitor monitor){
         if (result == null)
        {
            final int startGeneration = generation;
            final DsqCallback<LaboReport> r = get3(monitor);
            if (r.result != null && startGeneration == generation)
                result = r.result;
            callback(r);
        }
        else
            callback(new DsqCallback<LaboReport>(result));
    }
    
    /**
     * There are no rules to check, so the result is always an empty status.
     */
    public MultiStatus valid()
    {
        return new MultiStatus();
    }
    
    /**
     * A null monitor is replaced by NullProgressMonitor so the steps can call it without guards.
     * The candidate is always fetched first because its NIU is needed to sign.
     */
    private DsqCallback<LaboReport> get3(IProgressMonitor p)
    {
        final IProgressMonitor monitor = (p == null) ? NullProgressMonitor.INSTANCE : p;
        final DsqCallback<LaboReport> callback = new DsqCallback<LaboReport>();
        try {
            {
                monitor.beginTask(OBTENTION_DU_RAPPORT, 2);
                Alias alias = null;
                XmlSignatureI i = null;
                Signature signatureNiu = null;
                dsq.checkIfActionWasCanceled(monitor);
                // Uses the first of the two units of work, and overwrites any candidate built by
                // setXImage.
                candidate = findCandidateAction.getCandidate(monitor.subMonitor(1));
                final String niu = candidate.getNiu().value();
                if (!dsq.hasSignatures(this.idPatient)) {
                    if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                        throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ", new String[0]));
                    }
                    alias = dsq.getAlias(monitor);
                    dsq.checkIfActionWasCanceled(monitor);
                    i = dsq.getSignatureI(monitor, alias);
                    dsq.checkIfActionWasCanceled(monitor);
                    signatureNiu = dsq.getPkcs7SignatureI(monitor, alias, niu);
                    dsq.checkIfActionWasCanceled(monitor);
                }
                // Second unit of work, reported whether or not signatures had to be built.
                monitor.worked(1);
                dsq.checkIfActionWasCanceled(monitor);
                monitor.subTask("Recherche");
                final ReturnObject r = dsqAccessor.getLaboReport(i, signatureNiu, this.idPatient, this.reportType, this.idRequest);
                if (r == null) {
                    throw new AbortException("Erreur lors de l'" + OBTENTION_DU_RAPPORT
                            .toLowerCase());
                }
                dsq.manageDsqStatus(r.getStatus());
                callback.result = (LaboReport)r.getObj();
                dsq.checkIfActionWasCanceled(monitor);
            }
        }
        catch (final StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.message = e.getMessage();
            return callback;
        }
        catch (Exception e2) {
            callback.exception = e2;
            callback.message = e2.getMessage();
            logger.log(Level.SEVERE,
                    String.format("Failed to list labo %s, %s, %s", this.idPatient, this.idRequest, this.reportType), e2);
            return callback;
        }
        finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }
    
    /**
     * Also drops the candidate, so setXImage must rebuild it.
     */
    public void clear() {
        generation++;
        result = null;
        candidate = null;
    }

    /**
     * clear() and the image assignment happen before the patient check, so a mismatch still leaves
     * the cache cleared. The constructor rejects a null idPatient, so a null image never matches
     * and always throws.
     */
    public void setXImage(final XPatientImage x) {
        clear();
        this.patientImage = x;
        Integer idPatient1 = this.idPatient;
        Integer idPatient2 = (x == null) ? null : x.idPatient;
        if (!MiscUtil.areObjectsEquals(idPatient1, idPatient2)) {
            throw new IllegalArgumentException("patient.getId() should match e.idPatient");
        }
        // An image without a DSQ value resets the request id and report type to null.
        if (x == null || x.valDsq == null) {
            this.idRequest = null;
            this.reportType = null;
        } else {
            this.idRequest = x.valDsq.laboRequest.id;
            this.reportType = x.valDsq.laboReportHeader.reportType;
        }
        final IPatient patient = getPatient();
        // A candidate is built only when the cached patient has a non-empty NIU. The NAM is left
        // null when the health insurance number is blank, and the birth date is passed as UTC
        // milliseconds. Otherwise the candidate stays null after clear().
        if (StringUtils.isNotEmpty(patient.getNiu())) {
            final NIU_U u = new NIU_U(patient.getNiu());
            final NAM nam = (StringUtils.isBlank(patient.getHealthInsuranceNumber()) ? null : new NAM(patient.getHealthInsuranceNumber()));
            final String firstName = patient.getFirstName();
            final String lastName = patient.getLastName();
            final GetCandidateController findCandidateAction = this.findCandidateAction;
            this.candidate = new Candidate(u, nam, firstName, lastName, GetCandidateController.getDsqGender(patient.getGender()), Long.valueOf(patient.getBirthDate().toTimeInMillisUTC()), null);
        }
    }

    public XPatientImage getPatientImage() {
        return patientImage;
    }
    
    /**
     * For example, root "R" and extension "E" give "R;E", and a null id gives null; the code and
     * NIU overloads follow the same pattern.
     */
    public static String toString(final Id id) {
        return (id == null) ? null : (id.root + ";" + id.extension);
    }

    
    public static String toString(final Code code) {
        return (code == null) ? null : (code.codeSystem + ";" + code.code);
    }

    
    public static String toString(final NIU niu) {
        return (niu == null) ? null : (niu.oid() + ";" + niu.value());
    }
    
    /**
     * Looks the patient up in the application's patient cache on every call.
     */
    public IPatient getPatient() {
        return Application.get().getCache().getPatientCache().get(idPatient);
    }
    
    public LaboReport getLaboReport() {
        return result;
    }
    
    public Candidate getCandidate() {
        return candidate;
    }
    
}
