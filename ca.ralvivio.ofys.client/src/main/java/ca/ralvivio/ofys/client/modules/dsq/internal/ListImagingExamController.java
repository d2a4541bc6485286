/*
 * Runs the medical imaging exam report query for one patient as a background Job and passes the
 * outcome to callback, which is empty here and meant to be overridden. Start, end and limit are
 * the query criteria. Each setter calls clear, which drops the cached result and bumps a
 * generation counter, so a query started with the old criteria cannot cache its result. list
 * schedules the job or reports that it is already running. list2 either replays the cached result
 * or runs list3, which gathers DSQ signatures when needed, calls the DSQ accessor and packs the
 * result or the failure into a DsqCallback. valid checks the criteria without querying.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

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

/**
 * The Class ListImagingExamController.
 */
public class ListImagingExamController {
	
	/** The Constant OBTENTION_DE_LA_LISTE. */
	private static final String OBTENTION_DE_LA_LISTE = "Obtention de la liste des rapports d'examen d'imagerie médicale";
	
	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(ListImagingExamController.class.getName());

	/** The id patient. */
	private final Integer idPatient;
	
	/** The start. */
	private LocalDate start = null;
	
	/** The end. */
	private LocalDate end = null;
	
	/** The limit. */
	private int limit = 250;
	
	/** The result. */
	private QueryContinuationResult result;

	/**
	 * Incremented by clear and compared by list2 before and after a query. It is volatile so that
	 * a change made on one thread is visible to the job's thread.
	 */
	private volatile int generation;
	
	/** The list. */
	private Job list;
	
	/** The find candidate action. */
	private final GetCandidateController findCandidateAction;
	
	/** The dsq. */
	private final IDSQPluginController dsq;

	/** The dsq accessor. */
	private final IDSQAccessor dsqAccessor;

	/**
	 * Instantiates a new list imaging exam controller.
	 *
	 * @param idPatient the id patient
	 * @param findCandidateAction the find candidate action
	 */
	public ListImagingExamController(Integer idPatient, GetCandidateController findCandidateAction) {
		if(findCandidateAction == null)
			throw new NullPointerException("findCandidateAction");
		// The DSQ plugin controller and accessor are looked up once here, so Application.get()
		// must already be set up when this constructor runs. A null idPatient is accepted and
		// reported later by valid and list3.
		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
		this.findCandidateAction = findCandidateAction;
		this.idPatient = idPatient;
	}

	/**
	 * Callback.
	 *
	 * @param callback the callback
	 */
	public void callback(DsqCallback<QueryContinuationResult> callback) {

	}

	/**
	 * List.
	 *
	 * @throws Exception the exception
	 */
	public void list() throws Exception {
		// A single Job is created on first use and reused. A call made while it is running gets an
		// "operation in progress" callback instead of a second schedule.
		if(this.list == null)
			this.list = new Job(OBTENTION_DE_LA_LISTE, this::list2);
		if(this.list.getState() == JobStatus.RUNNING) {
			callback(new DsqCallback<>(null, "Opération en cours...", null));
		} else {
			this.list.schedule();
		}
	}
	
	/**
	 * List 2.
	 *
	 * @param monitor the monitor
	 */
	public void list2(IProgressMonitor monitor) {
		// A cached result is replayed without querying again until clear resets it.
		if(this.result == null) {
			// Compares a snapshot of the generation with its value after the query. For example,
			// if it reads 3 before list3 and a setter raises it to 4 during the query, the result
			// is still passed to callback but is not cached.
			int startGeneration = this.generation;
			DsqCallback<QueryContinuationResult> r = list3(monitor);
			if(r.result != null && startGeneration == this.generation)
				this.result = r.result;
			callback(r);
		} else {
			callback(new DsqCallback<>(this.result));
		}
	}

	/**
	 * Collects every criteria error instead of stopping at the first one. Unset dates skip their
	 * checks, and an empty status means the criteria are acceptable.
	 */
	public MultiStatus valid() {
		MultiStatus status = new MultiStatus();
		if (this.start != null) {
			if (this.start.before(LocalDate.from(1, 1, 2007)))  {
				status.add(new Status(IStatus.Severity.ERROR, "La date de début ne doit pas être avant le 1er janvier 2007"));
			}
		}

		if (this.end != null) {
			if (this.end.before(LocalDate.from(1, 1, 2007)))  {
				status.add(new Status(IStatus.Severity.ERROR, "La date de fin ne doit pas être avant le 1er janvier 2007"));
			}
		}

		if (this.start != null) {
			if (this.start.after(LocalDate.today()))  {
				status.add(new Status(IStatus.Severity.ERROR, "La date de début ne doit pas être dans le futur"));
			}
		}

		if (this.end != null) {
			if (this.end.after(LocalDate.today()))  {
				status.add(new Status(IStatus.Severity.ERROR, "La date de fin ne doit pas être dans le futur"));
			}
		}

		// Only checked when both bounds are set. Equal start and end dates pass, because before is
		// false for them.
		if(  
				(this.end != null)
				&& (this.start != null)
				&& (this.end.before(this.start))
				) {
			status.add(new Status(IStatus.Severity.ERROR, "La date de début doit être avant la date de fin"));
		}

		if(this.idPatient == null) {
			status.add(new Status(IStatus.Severity.ERROR, "Veuillez spécifier un client"));
		}

		return status;
	}

	/**
	 * List 3.
	 *
	 * @param monitor the monitor
	 * @return the callback holding the result, message or exception
	 */
	public DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor) {
		// For end-before-start or a missing patient, list3 returns a callback that holds only a
		// message, with no result and no exception.
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
		try {
			if(  
					(this.end != null)
					&& (this.start != null)
					&& (this.end.before(this.start))
					) {
				callback.message = "La date de début doit être avant la date de fin";
				if(monitor != null)
					monitor.done();
				return callback;
			}
			if(this.idPatient == null) {
				callback.message = "Veuillez spécifier un client";
				if(monitor != null)
					monitor.done();
				return callback;
			}

			// The task has two units: one goes to the sub-monitor used for getNiu and one is
			// reported by worked(1) once the signatures are ready.
			if(monitor != null)
				monitor.beginTask(OBTENTION_DE_LA_LISTE, 2);
			XmlSignatureI signature = null;
			XmlSignatureI xmlSignature = null;
			// Signatures are gathered only when the DSQ controller has none stored for this
			// patient, and only on a Windows desktop; elsewhere the query aborts. When signatures
			// are stored, both stay null and are passed as null to the accessor. Cancellation is
			// checked between every step.
			if(!this.dsq.hasSignatures(idPatient)) {
				if(!Application.get().getApplicationUiPlugin().isWindowsDesktop())
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				this.dsq.checkIfActionWasCanceled(monitor);
				Alias alias = this.dsq.getAlias(monitor);
				this.dsq.checkIfActionWasCanceled(monitor);
				String niu = this.findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));
				this.dsq.checkIfActionWasCanceled(monitor);
				signature = this.dsq.getSignatureI(monitor, alias);
				this.dsq.checkIfActionWasCanceled(monitor);
				xmlSignature = this.dsq.getXmlSignatureI(monitor, alias, niu);
				this.dsq.checkIfActionWasCanceled(monitor);
				if(monitor != null)
					monitor.worked(1);
				this.dsq.checkIfActionWasCanceled(monitor);
			}
			if(monitor != null)
				monitor.subTask("Recherche");
			// The criteria are copied into locals, and those copies are the values sent to the
			// accessor.
			LocalDate start2 = this.start;
			LocalDate end2 = this.end;
			int limit2 = this.limit;
			ReturnObject r = this.dsqAccessor.listImagingExam(
					signature, xmlSignature, idPatient, start2, end2, limit2, null, null);
			// A null reply from the accessor becomes an AbortException whose message includes the
			// lowercased task name.
			if(r == null)
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE.toLowerCase());					
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();
			this.dsq.checkIfActionWasCanceled(monitor);
		} catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			callback.exception = e;
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list imaging %s, %s, %s, %s", idPatient, start, end, limit), e);
		} finally {
			// Runs after the early returns too, so done may be called twice on the same monitor.
			if(monitor != null)
				monitor.done();
		}
		return callback;
	}

	/**
	 * Clear.
	 */
	public void clear() {
		// Any call to clear, including one from a setter given an unchanged value, discards the
		// cache and invalidates a query still in flight.
		this.generation++;
		this.result = null;
	}

	/**
	 * Gets the start.
	 *
	 * @return the start
	 */
	public LocalDate getStart() {
		return this.start;
	}

	/**
	 * Sets the start.
	 *
	 * @param start the new start
	 */
	public void setStart(LocalDate start) {
		clear();
		this.start = start;
	}

	/**
	 * Gets the end.
	 *
	 * @return the end
	 */
	public LocalDate getEnd() {
		return this.end;
	}

	/**
	 * Sets the end.
	 *
	 * @param end the new end
	 */
	public void setEnd(LocalDate end) {
		clear();
		this.end = end;
	}

	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public int getLimit() {
		return this.limit;
	}

	/**
	 * Sets the limit.
	 *
	 * @param limit the new limit
	 */
	public void setLimit(int limit) {
		clear();
		this.limit = limit;
	}

}
