/*
 * Keeps the criteria for listing a patient's discharge care summaries (patient, start and end
 * dates, most-recent-by-type flag) and caches the last successful list until a setter changes
 * them. list() runs list2 in a background Eclipse Job. list2 hands back the cached list or calls
 * list3, which checks the criteria, gets signatures when the patient has none yet, queries the
 * accessor client and turns each outcome into a DsqCallback. Every outcome reaches the listener
 * through its list method. A generation counter, raised by clear() in each setter, keeps a reply
 * to old criteria out of the cache.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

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
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.MySubProgressMonitor;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Le {@link ListDischargeCareSummaryController} etablit les parametres de la recherche courante
 * ainsi que la liste des resultats comme proprietes.
 *
 */
public class ListDischargeCareSummaryController
{
    /**
     * Used as the Job name and the progress task name, and lowercased into the error text when the
     * accessor returns null.
     */
    private static final String OBTENTION_DE_LA_LISTE = "Obtention de la liste des sommaires d'hospitalisation";
    private static final Logger logger = Logger.getLogger(ListDischargeCareSummaryController.class.getName());
    private final ListDischargeCareSummaryControllerCallback callback;
    private IPatient patient;
    private LocalDate start;
    private LocalDate end;
    private Boolean mostRecentByTypeIndicator;
    /**
     * Cached list; null means nothing has been fetched since the last clear().
     */
    private QueryContinuationResult result;
    /**
     * Incremented by clear(), so a reply to older criteria is not cached.
     */
    private volatile int generation;
    private FindCandidateAction findCandidateAction;
    private BaseDSQAction dsq;
    /**
     * Created lazily by the first list() call and then reused, so each controller drives one
     * listing job.
     */
    private Job listJob;

    /**
     * Each of the three dependencies must be non-null; a null one throws NullPointerException
     * naming the parameter. Null dates skip their checks in valid() and list3.
     */
    public ListDischargeCareSummaryController(ListDischargeCareSummaryControllerCallback callback, BaseDSQAction dsq, FindCandidateAction findCandidateAction)
    {
        this.start = null;
        this.end = null;

        if (dsq == null)
            throw new NullPointerException("dsq");
        if (callback == null)
            throw new NullPointerException("callback");
        if (findCandidateAction == null)
            throw new NullPointerException("findCandidateAction");
        this.dsq = dsq;
        this.callback = callback;
        this.findCandidateAction = findCandidateAction;
    }

    /**
     * If the job is already running, the listener gets a callback with the in-progress text and no
     * second run starts; otherwise the job is scheduled.
     */
    public void list()
    {
        if (listJob == null)
        {
            listJob = new Job(OBTENTION_DE_LA_LISTE) {
                protected IStatus run(IProgressMonitor monitor)
                {
                    list2(monitor);
                    // Always OK because errors travel to the listener inside the DsqCallback, not
                    // in the job status.
                    return Status.OK_STATUS;
                }
            };
        }
        if (listJob.getState() == Job.RUNNING)
        {
            callback.list(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
        } else
        {
            listJob.schedule();
        }
    }

    /**
     * Runs on the job thread; can also be called directly with a monitor.
     */
    public void list2(IProgressMonitor monitor)
    {
        if (result == null)
        {
            // Generation is read before the slow call. Example: it is 3 here, setStart runs during
            // the query and makes it 4, so the list is still delivered but not cached.
            final int requested = generation;
            final DsqCallback<QueryContinuationResult> callbackResult = list3(monitor);
            if (callbackResult.result != null && requested == generation)
            {
                result = callbackResult.result;
            }
            // The listener always gets the outcome, whether it is an error, a cancellation or a
            // stale reply.
            callback.list(callbackResult);
        } else
        {
            callback.list(new DsqCallback<QueryContinuationResult>(result));
        }
    }

    /**
     * Makes the same checks as list3 but collects every failure instead of stopping at the first.
     * Example: a start before 2007 with no patient gives two errors. An empty MultiStatus means
     * the criteria pass.
     */
    public MultiStatus valid()
    {
        final MultiStatus status = new MultiStatus();
        if (this.start != null && this.start.before(LocalDate.from(1, 1, 2007)))
            status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "La date de début ne doit pas être avant le 1er janvier 2007"));
        if (this.end != null && this.end.before(LocalDate.from(1, 1, 2007)))
            status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "La date de fin ne doit pas être avant le 1er janvier 2007"));
        if (this.start != null && this.start.after(LocalDate.today()))
            status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "La date de début ne doit pas être dans le futur"));
        if (this.end != null && this.end.after(LocalDate.today()))
            status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "La date de fin ne doit pas être dans le futur"));
        if (this.end != null && this.start != null)
        {
            if (this.end.before(this.start))
                status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "La date de début doit être avant la date de fin"));
        }
        if (this.patient == null)
            status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "Veuillez spécifier un client"));
        return status;
    }


    /**
     * Checks run in a fixed order, and the first failure returns a callback with a message and no
     * result. Such a return still passes through the finally block, so monitor.done() runs again
     * there.
     */
    public DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor)
    {
        // This local shadows the listener field; it is the value returned to list2.
        DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
        try
        {
            if (this.start != null && this.start.before(LocalDate.from(1, 1, 2007)))
            {
                callback.message = ("La date de début ne doit pas être avant le 1er janvier 2007");
                monitor.done();
                return callback;
            }
            if (this.end != null && this.end.before(LocalDate.from(1, 1, 2007)))
            {
                callback.message = "La date de fin ne doit pas être avant le 1er janvier 2007";
                monitor.done();
                return callback;
            }
            if (this.start != null && this.start.after(LocalDate.today()))
            {
                callback.message = ("La date de début ne doit pas être dans le futur");
                monitor.done();
                return callback;
            }

            if (this.end != null && this.end.after(LocalDate.today()))
            {
                callback.message = ("La date de fin ne doit pas être dans le futur");
                monitor.done();
                return callback;
            }
            if (this.end != null && this.start != null)
            {
                if (this.end.before(this.start))
                {
                    callback.message = ("La date de début doit être avant la date de fin");
                    monitor.done();
                    return callback;
                }
            }
            if (this.patient == null)
            {
                callback.message = ("Veuillez spécifier un client");
                monitor.done();
                return callback;
            }


            // Two units of work: one for the NIU lookup's sub-monitor and one after the
            // signatures. Neither is spent when dsq already holds the patient's signatures.
            monitor.beginTask(OBTENTION_DE_LA_LISTE, 2);
            Signature signature = null;
            Signature signatureNiu = null;

            // les signatures sont obtenues seulement si elles ne sont pas deja disponibles pour le patient
            if (!dsq.hasSignatures(patient.getId()))
            {
                // Off Windows the AbortException is caught below and its message goes to the
                // listener.
                if (!UI.OS_WINDOWS)
                {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }

                // Checked between remote steps so a cancellation stops work before the next slow
                // call. Whatever it throws is turned into the callback by the catch blocks.
                dsq.checkIfActionWasCanceled(monitor);

                final Alias alias = dsq.getAlias(monitor);

                dsq.checkIfActionWasCanceled(monitor);
                final String niu = findCandidateAction.getNiu(this.patient, new MySubProgressMonitor(monitor, 1));

                dsq.checkIfActionWasCanceled(monitor);

                // Both signatures stay null when dsq already holds them for the patient, and they
                // are passed to the accessor as null.
                signature = dsq.getSignatureI(monitor, alias, null);

                dsq.checkIfActionWasCanceled(monitor);

                // Unlike the first signature, this one is built with the patient's NIU.
                signatureNiu = dsq.getXmlSignatureI(monitor, alias, null, niu);

                dsq.checkIfActionWasCanceled(monitor);

                monitor.worked(1);

                dsq.checkIfActionWasCanceled(monitor);
            }

            monitor.subTask("Recherche");
            final XSession session = Application.get().getGlobalInstances().getSession();
            ReturnObject returnObject = DSQAccessorClient.getInstance().listPatientDischargeCareSummary(session, this.patient.getId(), this.start, this.end, this.mostRecentByTypeIndicator, signature, signatureNiu);
            // A null reply becomes an AbortException whose message ends with the lowercased task
            // name.
            if (returnObject == null)
            {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE.toLowerCase());
            }
            // Checked before the payload is read; an exception here skips the assignment below.
            dsq.manageDsqStatus(returnObject.getStatus());
            // Set before the last cancellation check, so a cancellation at that point returns a
            // callback that still holds the list, and list2 may cache it.
            callback.result = (QueryContinuationResult) returnObject.getObj();
            dsq.checkIfActionWasCanceled(monitor);
        } catch (final CannotConnectToServerException e)
        {
            callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
        } catch (final InterruptedException e)
        {
            // interrupted: no message
        } catch (final StatusException e)
        {
            callback.message = e.getMessage();
        } catch (final AbortException e)
        {
            callback.message = e.getMessage();
        } catch (final CancelException e)
        {
            // cancelled by the user: no message
        } catch (final Exception e)
        {
            // Only unexpected exceptions set exception and are logged with the criteria.
            callback.exception = e;
            callback.message = e.getMessage();
            logger.log(Level.SEVERE, String.format("Failed to list discharge care summary %s, %s, %s, %s", StringUtils.safeToString(logger, this.patient), this.start, this.end, this.mostRecentByTypeIndicator), e);
        } finally
        {
            if (monitor != null)
            {
                monitor.done();
            }
        }
        return callback;
    }

    /**
     * Each setter calls clear(), so the next list() queries again instead of reusing the cache.
     */
    public void setPatient(final IPatient patient)
    {
        clear();
        this.patient = patient;
    }

    public IPatient getPatient()
    {
        return this.patient;
    }

    /**
     * Raising the generation makes any query already in flight skip caching its reply.
     */
    public void clear()
    {
        generation++;
        result = null;
    }

    public LocalDate getStart()
    {
        return start;
    }

    public void setStart(LocalDate start)
    {
        clear();
        this.start = start;
    }

    public LocalDate getEnd()
    {
        return end;
    }

    public void setEnd(LocalDate end)
    {
        clear();
        this.end = end;
    }

    public Boolean getMostRecentByTypeIndicator()
    {
        return mostRecentByTypeIndicator;
    }

    /**
     * Clears after assigning, unlike the other setters; the effect is the same because clear()
     * touches only generation and result.
     */
    public void setMostRecentByTypeIndicator(Boolean mostRecentByTypeIndicator)
    {
        this.mostRecentByTypeIndicator = mostRecentByTypeIndicator;
        clear();
    }
}
