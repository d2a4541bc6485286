/*
 * Lists a patient's DSQ discharge care summaries in a background Job and caches the last result.
 * list() schedules list2 on the Job, or replies "Opération en cours..." while it runs. list2
 * returns the cached result or calls list3, which checks dates and patient, gathers signatures
 * when none are stored, queries the accessor and packs the result or error into a DsqCallback.
 * Subclasses override callback to deliver it. Changing start, end or the indicator clears the
 * cache and bumps a generation counter.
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

public class ListDischargeCareSummaryController {
	
	private static final String OBTENTION_DE_LA_LISTE = "Obtention de la liste des sommaires d'hospitalisation";
	private static final Logger logger = Logger.getLogger(ListDischargeCareSummaryController.class.getName());
	
	private final GetCandidateController findCandidateAction;
	private final IDSQPluginController dsq;
	private final IDSQAccessor dsqAccessor;
	private final Integer idPatient;

	private LocalDate start = null;
	private LocalDate end = null;
	private Boolean mostRecentByTypeIndicator;
	private QueryContinuationResult result;
	/**
	 * Bumped by clear(). list2 compares the value read before the query with the value after, so a
	 * result fetched under old criteria is still delivered but not cached.
	 */
	private volatile int generation;

	/**
	 * Created on first use and reused, so the RUNNING check in list() always looks at the same
	 * job.
	 */
	private Job listJob;

	public ListDischargeCareSummaryController(final Integer idPatient, final GetCandidateController findCandidateAction) {
		if (findCandidateAction == null) {
			throw new NullPointerException("findCandidateAction");
		}

		this.idPatient = idPatient;
		this.findCandidateAction = findCandidateAction;
		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
	}

	/**
	 * Receives every outcome of list() and list2(), including the busy message.
	 */
	public void callback(final DsqCallback<QueryContinuationResult> dsqCallback) {
		// this is to be implemented by the sub-classing.
	}

	public void list() throws Exception {
		if (this.listJob == null) {
			this.listJob = new Job(OBTENTION_DE_LA_LISTE, this::list2);
		}
		if (this.listJob.getState() == JobStatus.RUNNING) {
			callback(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		} else {
			this.listJob.schedule();
		}
	}

	public void list2(final IProgressMonitor monitor) {
		// Example: generation 3 is read, setEnd runs during the query and makes it 4, so r.result
		// is passed on but not stored.
		if (this.result == null) {
			final int requested = this.generation;
			final  DsqCallback<QueryContinuationResult> r = list3(monitor);
			if (r.result != null && requested == this.generation) {
				this.result = r.result;
			}
			callback(r);
		} else {
			callback(new DsqCallback<QueryContinuationResult>(this.result));
		}
	}
	
	/**
	 * Collects every violated rule as an ERROR status: a date before 1 January 2007 or after
	 * today, end before start, or no patient. A null date skips its own checks.
	 */
	public MultiStatus valid() {
		final MultiStatus status = new MultiStatus();
		if (this.start != null && this.start.before(LocalDate.from(1, 1, 2007))) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"La date de début ne doit pas être avant le 1er janvier 2007"));
		}
		if (this.end != null && this.end.before(LocalDate.from(1, 1, 2007))) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"La date de fin ne doit pas être avant le 1er janvier 2007"));
		}
		if (this.start != null && this.start.after(LocalDate.today())) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"La date de début ne doit pas être dans le futur"));
		}
		if (this.end != null && this.end.after(LocalDate.today())) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"La date de fin ne doit pas être dans le futur"));
		}
		if (this.end != null && this.start != null && this.end.before(this.start)) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"La date de début doit être avant la date de fin"));
		}
		if (this.idPatient == null) {
			status.add(new Status(IStatus.Severity.ERROR, 
					"Veuillez spécifier un client"));
		}
		return status;
	}
	
	/**
	 * Applies the same rules as valid() but stops at the first one broken and reports it as
	 * callback.message, not as an exception.
	 */
	public DsqCallback<QueryContinuationResult> list3(final IProgressMonitor monitor) {
		final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try {
			if (this.start != null && this.start.before(LocalDate.from(1, 1, 2007))) {
				callback.message = "La date de début ne doit pas être avant le 1er janvier 2007";
				monitor.done();
				return callback;
			}
			
			if (this.end != null && this.end.before(LocalDate.from(1, 1, 2007))) {
				callback.message = "La date de fin ne doit pas être avant le 1er janvier 2007";
				monitor.done();
				return callback;
			}
			if (this.start != null && this.start.after(LocalDate.today())) {
				callback.message = "La date de début ne doit pas être dans le futur";
				monitor.done();
				return callback;
			}
			if (this.end != null && this.end.after(LocalDate.today())) {
				callback.message = "La date de fin ne doit pas être dans le futur";
				monitor.done();
				return callback;
			}
			if (this.end != null && this.start != null && this.end.before(this.start)) {
				callback.message = "La date de début doit être avant la date de fin";
				monitor.done();
				return callback;
			}
			if (this.idPatient == null) {
				callback.message = "Veuillez spécifier un client";
				monitor.done();
				return callback;
			}
	
			monitor.beginTask(OBTENTION_DE_LA_LISTE, 2);
	
			XmlSignatureI signature = null;
			XmlSignatureI xmlSignature = null;
	
			// With no stored signatures, they are built from an alias and the NIU, which is only
			// allowed on a Windows desktop; elsewhere an AbortException ends the request.
			// Cancellation is checked between each step.
			if (!this.dsq.hasSignatures(this.idPatient)) {
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
	
				this.dsq.checkIfActionWasCanceled(monitor);
	
				final Alias alias = this.dsq.getAlias(monitor);
				this.dsq.checkIfActionWasCanceled(monitor);
	
				// The NIU comes from the candidate controller and is used with the alias to build
				// the XML signature.
				final String niu = this.findCandidateAction.getNiu(monitor.subMonitor(1));
				this.dsq.checkIfActionWasCanceled(monitor);
	
				signature = this.dsq.getSignatureI(monitor, alias);
				this.dsq.checkIfActionWasCanceled(monitor);
	
				xmlSignature = this.dsq.getXmlSignatureI(monitor, alias, niu);
				this.dsq.checkIfActionWasCanceled(monitor);
				monitor.worked(1);
				this.dsq.checkIfActionWasCanceled(monitor);
			}
			monitor.subTask("Recherche");
			
			// Both signatures stay null when stored signatures exist.
			final ReturnObject r = this.dsqAccessor.listPatientDischargeCareSummary(signature, xmlSignature, this.idPatient, this.start, this.end, this.mostRecentByTypeIndicator);
			if (r == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE.toLowerCase());
			}
			// Called before the result is read; any StatusException it raises lands in the first
			// catch below.
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();
			this.dsq.checkIfActionWasCanceled(monitor);
		} catch (final StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			callback.exception = e;
			return callback;
		} catch (final Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list discharge care summary %s, %s, %s, %s",
					this.idPatient, this.start, this.end, this.mostRecentByTypeIndicator), e);
			return callback;
		} finally {
			// Runs on every path, including the early returns that already called done().
			if (monitor != null) {
				monitor.done();
			}
		}
		return callback;
	}
	
	
	public void clear() {
		this.generation++;
		this.result = null;
	}

	public LocalDate getStart() {
		return this.start;
	}

	public void setStart(final LocalDate start) {
		clear();
		this.start = start;
	}

	public LocalDate getEnd() {
		return this.end;
	}

	public void setEnd(final LocalDate end) {
		clear();
		this.end = end;
	}

	public Boolean getMostRecentByTypeIndicator() {
		return this.mostRecentByTypeIndicator;
	}

	/**
	 * Unlike setStart and setEnd, the value is assigned before clear(); the cache and generation
	 * end up the same either way.
	 */
	public void setMostRecentByTypeIndicator(final Boolean mostRecentByTypeIndicator) {
		this.mostRecentByTypeIndicator = mostRecentByTypeIndicator;
		clear();
	}
}
