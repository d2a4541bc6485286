/*
 * Fetches a patient's medical imaging exam list from the DSQ service on a background Eclipse Job,
 * keeps the last successful result, and reports each outcome to a callback instead of throwing.
 * list() schedules the job, which runs list2. list2 either returns the kept result or calls list3.
 * list3 checks the criteria, gathers signatures when the patient has none on record, and queries
 * the data accessor. The setters for patient, dates and limit drop the kept result and bump a
 * generation counter, so a query still running under old criteria is not stored.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ListImagingExamController {

    /**
     * Used as the job name and progress task title, and lowercased inside the error message when
     * the accessor returns null.
     */
    private static final String OBTENTION_DE_LA_LISTE = "Obtention de la liste des rapports d'examen d'imagerie médicale";

    private static final Logger logger = Logger.getLogger(ListImagingExamController.class.getName());

    /**
     * Receives the outcome of each listing request, including the busy notice from list().
     */
    final private ListImagingExamControllerCallback callback;
 
    private IPatient patient;

    /**
     * Either date may be null; the start-before-end check in list3 runs only when both are set,
     * and both are passed to the accessor as they are.
     */
    private LocalDate start =null; 
    private LocalDate end =null;
    /**
     * Maximum number of exams asked of the server; 250 until setLimit changes it.
     */
    private int limit = 250; 
    /**
     * Last successful result; while null, the next list2 runs a real query.
     */
    private QueryContinuationResult result;

    /**
     * Incremented each time the cached result is cleared, so a listing started under older
     * criteria does not store its result.
     */
    private volatile int generation;

    /**
     * Created lazily and reused, so the RUNNING check in list() looks at the same job each time.
     */
    private Job list;
    
    private FindCandidateAction findCandidateAction;
	private BaseDSQAction dsq;

    /**
     * All three collaborators are required; a null one throws a NullPointerException carrying the
     * parameter's name.
     */
    public ListImagingExamController(ListImagingExamControllerCallback callback, BaseDSQAction dsq, FindCandidateAction findCandidateAction) {
    	if (dsq == null) {
    		throw new NullPointerException("dsq");
    	}
    	if (callback == null) {
    		throw new NullPointerException("callback");
    	}
    	if (findCandidateAction == null) {
    		throw new NullPointerException("findCandidateAction");
    	}
    	this.dsq = dsq;
        this.callback = callback;
        this.findCandidateAction = findCandidateAction;
    }

    /**
     * A request made while the job is running gets only an "Opération en cours..." message rather
     * than a second run. The job always returns OK because errors travel inside the DsqCallback.
     */
    public void list() {
        if (list == null) {
            list = new Job(OBTENTION_DE_LA_LISTE) {
                protected IStatus run(IProgressMonitor monitor) {
                   list2(monitor);
                    return Status.OK_STATUS;
                }
            };
        }
        if (list.getState() == Job.RUNNING) {
            callback.list(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
        } else {
            list.schedule();
        }
    }

    /**
     * The generation is read before the query. If a setter runs meanwhile, say generation goes
     * from 3 to 4, the old query's result still reaches the callback but is not kept.
     */
    public void list2(IProgressMonitor monitor) {
        if (result == null) {
            int gen = generation;
            DsqCallback<QueryContinuationResult> r = list3(monitor);
            // Synchronized like clear(), so the generation comparison and the store cannot
            // interleave with a clear.
            synchronized (this) {
                if (r.result != null && gen == generation) {
                    result = r.result;
                }
            }
            callback.list(r);
        } else {
            callback.list(new DsqCallback<QueryContinuationResult>(result));
        }
    }

    /**
     * The returned DsqCallback has its result set on success and its message set for validation,
     * connection, status or abort failures. Unexpected errors set both the message and the
     * exception. Interruption and cancellation set neither. The monitor may be null.
     */
    public DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor) {
        DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
        try {
            // Example: an end date earlier than the start date returns a callback with only this
            // message, before any server call.
            if (end != null && start != null && end.before(start)) {
                callback.message =  "La date de début doit être avant la date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (patient == null) {
                callback.message = "Veuillez spécifier un client";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            // Two units in total, consumed in the signature branch by a one-unit sub-monitor for
            // getNiu and by worked(1).
            if (monitor != null) {
                monitor.beginTask(OBTENTION_DE_LA_LISTE, 2);
            }
            
            XmlSignatureI signature = null;
            XmlSignatureI xmlSignature = null;
            // Signatures are gathered only when the patient has none on record; otherwise both
            // stay null and are passed as null.
            if (!dsq.hasSignatures(patient.getId())) {
                // Off Windows this step is not attempted; the AbortException below turns the
                // localized text into the callback message.
                if (!UI.OS_WINDOWS) throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));

                // Obtenir l'alias
                dsq.checkIfActionWasCanceled(monitor);
                Alias alias = dsq.getAlias(monitor);
                
                // Cancellation is checked between each step, so a cancel is noticed before the
                // next remote call.
                dsq.checkIfActionWasCanceled(monitor);
                // Aller chercher l'identifiant
                String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));
                dsq.checkIfActionWasCanceled(monitor);
                // The alias yields the plain signature; the XML signature below also takes the
                // identifier found for the patient.
                signature = dsq.getSignatureI(monitor, alias, null);
                dsq.checkIfActionWasCanceled(monitor);
                xmlSignature = dsq.getXmlSignatureI(monitor, alias, null, niu);
                dsq.checkIfActionWasCanceled(monitor);
                if (monitor != null) {
                    monitor.worked(1);
                }
                dsq.checkIfActionWasCanceled(monitor);
            }
            
            if (monitor != null) {
                monitor.subTask("Recherche");
            }

            XSession session = Application.get().getGlobalInstances().getSession();
            // The criteria are read once here; a setter that changes them during the call is
            // handled by the generation check in list2.
            LocalDate startDate = start;
            LocalDate endDate =end;
            int maxResults = limit;
            ReturnObject r = DSQAccessorClient.getInstance().listImagingExam(session, patient.getId(), startDate, endDate, maxResults, 
            		(Signature)signature, (Signature)xmlSignature, null, null);
            // A null reply from the accessor is reported as an abort built from the lowercased
            // task title.
            if (r == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE.toLowerCase());
            }
            // The status goes to the DSQ action before the payload is taken; a StatusException
            // raised during these calls becomes the message.
            dsq.manageDsqStatus(r.getStatus());
            callback.result = (QueryContinuationResult) r.getObj();
            // A cancel noticed here returns the callback with its result already filled.
            dsq.checkIfActionWasCanceled(monitor);
        } catch (CannotConnectToServerException e) {
            callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
            return callback;
        } catch (InterruptedException e) {
            return callback;
        } catch (StatusException e) {
            callback.message = e.getMessage();
            return callback;
        } catch (AbortException  e) {
            callback.message = e.getMessage();
            return callback;
        }  catch (CancelException e) {
            return callback;
        } catch (Exception e) {
            callback.exception = e;
            callback.message = e.getMessage();
            logger.log(Level.SEVERE, String.format("Failed to list imaging %s, %s, %s, %s", StringUtils.safeToString(logger, patient), start, end, limit) , e);
            return callback;
        } finally {
            // Runs on every return path, including the early validation returns.
            if (monitor != null) {
                monitor.done();
            }
        }
        return callback;
    }

    /**
     * Changing any criterion clears the kept result, so the next list() queries again.
     */
    public void setPatient(IPatient patient) {
        this.patient = patient;
        clear();
    }

    public IPatient getPatient() {
        return patient;
    }
    
    /**
     * Bumping the generation invalidates any query in flight; clearing the result forces the next
     * list2 to query.
     */
    public synchronized void clear() {
        generation++;
        result = null;
    }

    public LocalDate getStart() {
        return start;
    }

    public void setStart(LocalDate start) {
        this.start = start;
        clear();
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
        clear();
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        clear();
    }

	
}
