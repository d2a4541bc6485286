/*
 * Fetches a patient's laboratory result list from the DSQ service in a background job and delivers
 * it through a callback. Calling list() schedules the job, which runs list2 and then list3; list3
 * checks the inputs, gets signatures if needed, and calls the server. The patient, the dates and
 * the limit can be set through setters, and each setter discards the cached result. A generation
 * counter stops a query that was started before a setter call from caching its stale answer. Once
 * a result is cached, later list() calls return it without going back to the server.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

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

public class GetLaboListController {

	/**
	 * Used both as the job name and as the progress task name, and lowercased into the
	 * null-response error message.
	 */
	private static final String OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES = "Obtention de la liste des résultats de laboratoires";
	private static final Logger logger = Logger.getLogger(GetLaboListController.class.getName());
	private final GetListControllerCallback callback;
	private IPatient patient;
	/**
	 * The default range runs from one month before today up to today, with at most 250 rows.
	 */
	private LocalDate start = LocalDate.today().plusMonth(-1);
	private LocalDate end = LocalDate.today();
	private int limit = 250;
	/**
	 * Cached last successful answer; it is reset to null by clear(), so the next list() queries
	 * the server again.
	 */
	private QueryContinuationResult result;
	/**
	 * Incremented by clear() on the caller's thread and read by the job thread, hence volatile.
	 */
	private volatile int generation;
	/**
	 * Created lazily on the first list() call and reused for every later call, so at most one
	 * instance of this job exists per controller.
	 */
	private Job list;
	private FindCandidateAction findCandidateAction;
	private BaseDSQAction dsq;

	public GetLaboListController(GetListControllerCallback callback, BaseDSQAction dsq, FindCandidateAction findCandidateAction, String clientUid, String channelName) {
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
	
	public void list() {
		if (list == null) {
			list = new Job(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES) {
				protected IStatus run(IProgressMonitor monitor) {
					list2(monitor);
					return Status.OK_STATUS;
				}
			};
		}
		// While the job is running, the caller is told an operation is in progress and no second
		// run is scheduled.
		if (list.getState() == Job.RUNNING) {
			callback.list(new DsqCallback<>(null, "Opération en cours...", null));
		} else {
			list.schedule();
		}
	}
	
	public void list2(IProgressMonitor monitor) {
		if (this.result == null) {
			// The generation is captured before the query. For example, if it reads 3 and setStart
			// runs during the query, it becomes 4. The answer is still handed to the callback but
			// is not cached.
			int queryGeneration = this.generation;
			DsqCallback<QueryContinuationResult> callbackValue = list3(monitor);
			
			if (callbackValue.result != null && queryGeneration == this.generation) {
				this.result = callbackValue.result;
			}
			callback.list(callbackValue);
		} else {
			callback.list(new DsqCallback<>(this.result));
		}
	}

	/**
	 * Always returns a non-null DsqCallback that holds either a result or a message. On
	 * cancellation or interruption, both are left null.
	 */
	private DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor) {
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
		try {
			// Validation order is patient, start, end, then range, and only the first failing
			// check is reported.
			if (this.patient == null) {
				callback.message = "Veuillez spécifier un client";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			if (start == null) {
				callback.message = "Veuillez spécifier une date de début";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			if (end == null) {
				callback.message = "Veuillez spécifier une date de fin";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			if (end.before(start)) {
				callback.message = "La date de début doit être avant la date de fin";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
	
			if (monitor != null) {
				// Two progress units: one goes to the sub-monitor used for NIU lookup and one is
				// marked after both signatures are obtained.
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES, 2);
			}
	
			XmlSignatureI xmlSignature = null;
			Signature signatureNiu = null;
	
			// Signatures are only built when none are already on file for the patient. In that
			// case both signatures stay null and are passed as null to the server.
			if (!dsq.hasSignatures(patient.getId())) {
				if (!UI.OS_WINDOWS) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
	
				// A cancellation check runs between each interactive or remote step, so a cancel
				// stops the work before the next signature request.
				dsq.checkIfActionWasCanceled(monitor);
				Alias alias = dsq.getAlias(monitor);
				dsq.checkIfActionWasCanceled(monitor);
				String niu = this.findCandidateAction.getNiu(this.patient, monitor == null?null:new MySubProgressMonitor(monitor, 1));
				dsq.checkIfActionWasCanceled(monitor);
				xmlSignature = dsq.getSignatureI(monitor, alias, null);
				dsq.checkIfActionWasCanceled(monitor);
				signatureNiu = dsq.getPkcs7SignatureI(monitor, alias, null, niu);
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
			LocalDate startDate = this.start;
			LocalDate endDate = this.end;
			int maxRows = this.limit;
			ReturnObject returnObject = DSQAccessorClient.getInstance()
					.getLaboList(session, this.patient.getId(), startDate, endDate, maxRows,
							(Signature)xmlSignature, signatureNiu, null, null);
	
			// A null response from the accessor is turned into an AbortException, so it ends up as
			// a user message instead of a NullPointerException.
			if (returnObject == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES.toLowerCase());
			}
	
			dsq.manageDsqStatus(returnObject.getStatus());
	
			callback.result = (QueryContinuationResult)returnObject.getObj();
			dsq.checkIfActionWasCanceled(monitor);
		} catch (CannotConnectToServerException e) {
			// Connection failures map to the shared standard message. Status and abort errors show
			// their own text. Only unexpected exceptions also keep the exception and are logged
			// with the query parameters.
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
		} catch (Exception e) {
			callback.message = e.getMessage();
			callback.exception = e;
			logger.log(Level.SEVERE, String.format("Failed to list labo %s, %s, %s, %s", StringUtils.safeToString(logger, this.patient), this.start, this.end, this.limit), e);
		} finally {
			if (monitor != null) {
				// Runs on every path, including the early validation returns that already called
				// done().
				monitor.done();
			}
		}
		return callback;
	}

	public void setPatient(IPatient patient) {
		clear();
		this.patient = patient;
	}
	
	public IPatient getPatient() {
		return patient;
	}
	
	/**
	 * Every setter calls this before changing its field, so a query already running when the
	 * change happens cannot cache its result.
	 */
	public void clear() {
		this.generation++;
		this.result = null;
	}
	
	public LocalDate getStart() {
		return start;
	}

	public void setStart(LocalDate start) {
		clear();
		this.start = start;
	}

	public LocalDate getEnd() {
		return end;
	}

	public void setEnd(LocalDate end) {
		clear();
		this.end = end;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		clear();
		this.limit = limit;
	}

}
