/*
 * Fetches a patient's laboratory result list for a date range on a background Job and reports
 * every outcome through the overridable callback hook. list() creates the Job once and either
 * schedules it or, while it is running, answers at once with an "operation in progress" callback.
 * The Job runs list2. It returns the cached result if there is one, or calls list3 to check the
 * criteria, obtain signatures when none are stored for the patient, and query the accessor. The
 * setters and clear() bump a shared generation counter, so a result fetched under old criteria is
 * delivered but never cached.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetLaboListController {
    
    /**
     * Used as the Job name and as the progress task name, and lowercased into the error text when
     * the accessor returns nothing.
     */
    private static final String OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES = "Obtention de la liste des résultats de laboratoires";
    private static final Logger logger = Logger.getLogger(GetLaboListController.class.getName());
    private Integer idPatient;
    /**
     * The default range runs from one month before today up to today.
     */
    private LocalDate start = LocalDate.today().plusMonth(-1);
    private LocalDate end = LocalDate.today();
    /**
     * Maximum result count handed to the accessor.
     */
    private int limit = 250;
    /**
     * Result of the last successful query; null means list2 must query again.
     */
    private QueryContinuationResult result;
    /**
     * Compared by list2 before and after a query. It is volatile because the Job thread reads it
     * while setters on the caller's thread increment it.
     */
    private volatile int generation;
     /**
      * Created on the first list() call and kept, so a later call can see whether it is still
      * running.
      */
     private Job list;
    private GetCandidateController findCandidateAction;
     private final IDSQPluginController dsq;
     private final IDSQAccessor dsqAccessor;

    /**
     * A null idPatient is accepted here; valid() and list3 report it instead.
     */
    public GetLaboListController(final Integer idPatient, final GetCandidateController findCandidateAction) {
        if (findCandidateAction == null)
            throw new NullPointerException("findCandidateAction");
        this.idPatient = idPatient;
        dsq = Application.get().getDsqPluginController();
        dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
        this.findCandidateAction = findCandidateAction;
    }

    /**
     * Receives the result, a message or an exception from every path. It does nothing here and
     * subclasses override it.
     */
    public void callback(DsqCallback<QueryContinuationResult> dsqCallback) {}

    public void list() throws Exception{
         if (list == null)
             list = new Job(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES, this::list2);
        // A second request while the job runs is not queued; the caller only gets a callback
        // carrying a message.
        if (list.getState() == JobStatus.RUNNING)
        {
            callback(new DsqCallback<QueryContinuationResult>(null,
                    "Opération en cours...", null));
        }
        else
            list.schedule();    
    }
    
    /**
     * Worked example: generation is 3 when the query starts and setEnd runs meanwhile, making it
     * 4. The result still reaches callback but is not cached, so the next list() queries again
     * with the new end date.
     */
    public void list2(IProgressMonitor monitor){
         if (result == null)
        {
            final int startGeneration = generation;
            final DsqCallback<QueryContinuationResult> r = list3(monitor);
            if (r.result != null && startGeneration == generation)
                result = r.result;
            callback(r);
        }
        else
            callback(new DsqCallback<QueryContinuationResult>(result));
    }
    
    /**
     * Collects every failing rule instead of stopping at the first, and an empty status means the
     * criteria pass. Null dates are not flagged here; list3 rejects them.
     */
    public MultiStatus valid()
    {
        MultiStatus status = new MultiStatus();
        if (this.start != null) {
            // Both dates must fall on or after 1 January 2007, a bound checked against start here
            // and against end just below.
            if (this.start.before(LocalDate.from(1, 1, 2007))) {
                status.add(new Status(IStatus.Severity.ERROR, "La date de début ne doit pas être avant le 1er janvier 2007"));
            }
        }
        if (this.end != null) {
            if (this.end.before(LocalDate.from(1, 1, 2007))) {
                status.add(new Status(IStatus.Severity.ERROR, "La date de fin ne doit pas être avant le 1er janvier 2007"));
            }
        }
        if (this.start != null) {
            if (this.start.after(LocalDate.today())) {
                status.add(new Status(IStatus.Severity.ERROR, "La date de début ne doit pas être dans le futur"));
            }
        }
        
        if (this.end != null) {
            if (this.end.after(LocalDate.today())) {
                status.add(new Status(IStatus.Severity.ERROR, "La date de fin ne doit pas être dans le futur"));
            }
        }
        if (this.end != null && this.start != null) {
            if (this.end.before(this.start)) {
                status.add(new Status(IStatus.Severity.ERROR, "La date de début doit être avant la date de fin"));
            }
        }
        if (this.idPatient == null) {
            status.add(new Status(IStatus.Severity.ERROR, "Veuillez spécifier un client"));
        }
        return status;
    }
    
    /**
     * Never throws; every outcome is returned in the callback. Missing criteria or a reversed
     * range set only a message. The four expected exception types set only the exception. Anything
     * else sets both and is logged. The monitor may be null, so each use is guarded.
     */
    private DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor)
    {
        final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
        try {
            // These checks repeat parts of valid() because list2 can run without valid() having
            // been called.
            if (this.idPatient == null) {
                callback.message = "Veuillez spécifier un client";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (this.start == null) {
                callback.message = "Veuillez spécifier une date de début";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (this.end == null) {
                callback.message = "Veuillez spécifier une date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (this.end.before(this.start)) {
                callback.message = "La date de début doit être avant la date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (monitor != null) {
                // Two units of work: one goes to the sub-monitor given to getNiu and one is
                // reported by worked(1), both only when signatures must be built.
                monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES, 2);
            }
            Alias alias = null;
            XmlSignatureI i = null;
            Signature signatureNiu = null;
            // When the patient already has stored signatures, i and signatureNiu stay null and the
            // accessor receives nulls. Otherwise signing is only possible on the Windows desktop,
            // and other platforms abort with a localized message.
            if (!dsq.hasSignatures(this.idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ", new String[0]));
                }
                // Cancellation is checked between each step, so a user cancel stops the flow
                // before the next signing step starts.
                dsq.checkIfActionWasCanceled(monitor);
                alias = dsq.getAlias(monitor);
                dsq.checkIfActionWasCanceled(monitor);
                final String niu = this.findCandidateAction.getNiu((monitor == null) ? null : monitor.subMonitor(1));
                dsq.checkIfActionWasCanceled(monitor);
                i = dsq.getSignatureI(monitor, alias);
                dsq.checkIfActionWasCanceled(monitor);
                // The NIU obtained above is signed with the same alias used for signature i.
                signatureNiu = dsq.getPkcs7SignatureI(monitor, alias, niu);
                dsq.checkIfActionWasCanceled(monitor);
                if (monitor != null) {
                    monitor.worked(1);
                }
                dsq.checkIfActionWasCanceled(monitor);
            }
            if (monitor != null) {
                monitor.subTask("Recherche");
            }
            // The criteria are read into locals once for the remote call. If a setter changes them
            // meanwhile, the generation check in list2 keeps the result from being cached.
            final LocalDate start2 = this.start;
            final LocalDate end2 = this.end;
            final int limit2 = this.limit;
            final ReturnObject r = dsqAccessor.getLaboList(i, signatureNiu, this.idPatient, start2, end2,
                    limit2, null, null);
            // A null ReturnObject counts as a failure and goes through the AbortException path.
            if (r == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES
                        .toLowerCase());
            }
            // Any exception raised while handling the status is caught below, leaving
            // callback.result unset.
            dsq.manageDsqStatus(r.getStatus());
            callback.result = (QueryContinuationResult)r.getObj();
            dsq.checkIfActionWasCanceled(monitor);
        }
        catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.exception = e;
            return callback;
        }
        catch (Exception e2) {
            callback.message = e2.getMessage();
            callback.exception = e2;
            logger.log(Level.SEVERE,
                    String.format("Failed to list labo %s, %s, %s, %s", this.idPatient, this.start, this.end, this.limit), e2);
            return callback;
        }
        finally {
            // Runs on every exit path, including the exception returns.
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }
    
    /**
     * Drops the cache and marks any query in flight as stale.
     */
    public void clear() {
        generation++;
        result = null;
    }
    
    public LocalDate getStart() {
        return start;
    }
    
    /**
     * Clearing first means the next list() queries again with the new value; setEnd and setLimit
     * do the same.
     */
    public void setStart(final LocalDate start) {
        clear();
        this.start = start;
    }
    
    public LocalDate getEnd() {
        return end;
    }
    
    public void setEnd(final LocalDate end) {
        clear();
        this.end = end;
    }
    
    public int getLimit() {
        return limit;
    }
    
    public void setLimit(final int limit) {
        clear();
        this.limit = limit;
    }
}
