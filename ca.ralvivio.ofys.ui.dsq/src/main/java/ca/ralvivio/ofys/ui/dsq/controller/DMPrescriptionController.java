/*
 * Runs DM prescription queries for one patient in background Eclipse jobs and hands every outcome,
 * result or message, to a DMPrescriptionControllerCallback. listSummary schedules a job whose
 * first run queries one page of summaries for the date range and filters; later runs either replay
 * the cached list or fetch the next page by query continuation and append it. getDetail schedules
 * a reusable job that fetches one prescription's details and caches successful results by id. When
 * no signatures are stored for the patient, both queries first obtain them through the DSQ action
 * on Windows and abort elsewhere; setPatient must come first, since both read the patient's id.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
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
 * Controller for the DM prescription queries (summary list and details)
 *
 */
public class DMPrescriptionController extends QueryContinuationController {
	/**
	 * Single reusable job for detail fetches: setId and setContext load the arguments that run
	 * passes to getDetail2, so they must be set before each schedule.
	 */
	final class JobExtension extends Job {
		private NIU_PRESCRIPTION id;
		private String context;
		public void setId(NIU_PRESCRIPTION id) {
			this.id = id;
		}
		private JobExtension(final String name) {
			super(name);
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			getDetail2(id, context, monitor);
			return Status.OK_STATUS;
		}

		public void setContext(final String context) {
			this.context = context;
		}
	}
	private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages.getString(
			"GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE");
	private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN = Messages.getString(
			"ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN");
	private static final Logger logger = Logger.getLogger(DMPrescriptionController.class.getName());
	/**
	 * Earliest start date listSummary3 accepts; a start of 31/12/2006 is rejected with a message
	 * and no server call.
	 */
	private static final LocalDate MINIMALDATE = LocalDate.from(1, 1, 2007);
	private final DMPrescriptionControllerCallback callback;
	private IPatient patient;
	/**
	 * Default window is the last year up to today.
	 */
	private LocalDate start = LocalDate.today().plusYear(-1);
	private LocalDate end = LocalDate.today();
	private boolean onlyThoseWithIssue;
	private boolean includeCompletlyDispensed = false;
	private boolean includePartiallyDispensed = true;
	private boolean includeNeverDispensed = true;
	/**
	 * Page size sent both to the first summary query and to each continuation.
	 */
	private int limit = 50;
	/**
	 * Summaries accumulated over all pages fetched so far; null means the next listSummary must
	 * run a fresh query.
	 */
	private List<IPrescriptionSummary> list;
	/**
	 * Last page returned by the server; its originalTotalQuantity is compared with the size of
	 * list to decide whether more pages remain.
	 */
	private QueryContinuationResult lastQCR;
	/**
	 * Bumped by every criteria setter, under the controller's lock, so that a page fetched for
	 * older criteria is not stored.
	 */
	private int generation;
	/**
	 * Details cache keyed by prescription id, concurrent because the detail job writes it while
	 * setters on another thread clear it.
	 */
	private Map<NIU_PRESCRIPTION, PrescriptionDrugDetails> prescriptionMapDetail;
	private Job listSummaryJob;
	private JobExtension getDetailJob;
	private FindCandidateAction findCandidateAction;

	/**
	 * findCandidateAction is not checked here; it is only used when signatures must be obtained.
	 */
	public DMPrescriptionController(final DMPrescriptionControllerCallback callback, final BaseDSQAction dsq, FindCandidateAction findCandidateAction) {
		super(dsq);
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		this.callback = callback;
		this.findCandidateAction = findCandidateAction;
		this.prescriptionMapDetail = new ConcurrentHashMap<>();
	}
	public void listSummary() {
		if (this.listSummaryJob == null) {
			this.listSummaryJob = new Job("Sommaire des ordonnances en attente") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					listSummary2(monitor);
					return Status.OK_STATUS;
				}
			};
		}
		// A running job is not queued a second time; the callback gets a busy message instead.
		if (this.listSummaryJob.getState() == Job.RUNNING) {
			this.callback.listSummary(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		} else {
			this.listSummaryJob.schedule();
		}
	}
	protected void listSummary2(final IProgressMonitor monitor) {
		final List<IPrescriptionSummary> list;
		final QueryContinuationResult lastQCR;
		final IPatient patient;
		final int generation;
		// Snapshot the shared state under the lock so the slow server call below runs without
		// holding it.
		synchronized (this) {
			list = this.list;
			lastQCR = this.lastQCR;
			patient = this.patient;
			generation = this.generation;
		}
		if (list == null) {
			final DsqCallback<QueryContinuationResult> r = listSummary3(monitor);
			synchronized (this) {
				// Example: a fetch starts at generation 3, setStart bumps it to 4 before the
				// reply; the page is dropped, list stays null and the next call queries again,
				// though the callback still receives this reply.
				if (generation == this.generation) {
					this.lastQCR = r.result;
					if (r.result != null) {
						// Copied so later pages are appended to a list the controller owns rather
						// than to the result object's list.
						this.list = new ArrayList<>(r.result.prescriptions);
					}
				}
			}
			this.callback.listSummary(r);
		} else if (lastQCR == null || lastQCR.originalTotalQuantity.intValue() <= list.size()) {
			final QueryContinuationResult r = new QueryContinuationResult();
			r.originalTotalQuantity = lastQCR.originalTotalQuantity;
			r.prescriptions	= list;
			r.queryId		= lastQCR.queryId;
			r.resultTotalQuantity	= r.originalTotalQuantity;
			r.resultCurrentQuantity	= r.prescriptions.size();
			r.resultRemainingQuantity = r.resultTotalQuantity.intValue() - r.resultCurrentQuantity.intValue();
			this.callback.listSummary(new DsqCallback<QueryContinuationResult>(r));
		} else {
			// Example: 50 of 120 cached, limit 50; the next page brings the list to 100 and the
			// rebuilt result reports 20 remaining.
			final DsqCallback<QueryContinuationResult> r = continueQuery(patient, lastQCR, this.limit, monitor);
			if (r.result != null) {
				synchronized (this) {
					if (generation == this.generation) {
						this.lastQCR = r.result;
						list.addAll(r.result.prescriptions);
					}
				}
				final QueryContinuationResult r2 = new QueryContinuationResult();
				r2.originalTotalQuantity = r.result.originalTotalQuantity;
				r2.prescriptions	= list;
				r2.queryId			= r.result.queryId;
				r2.resultTotalQuantity	= r2.originalTotalQuantity;
				r2.resultCurrentQuantity= r2.prescriptions.size();
				r2.resultRemainingQuantity = r2.resultTotalQuantity.intValue() - r2.resultCurrentQuantity.intValue();
				this.callback.listSummary(new DsqCallback<QueryContinuationResult>(r2));
			} else {
				this.callback.listSummary(r);
			}
		}
	}
	/**
	 * Validates the criteria, obtains signatures if needed, then runs the first summary query;
	 * every failure is turned into a message or exception on the returned callback instead of
	 * being thrown.
	 */
	private DsqCallback<QueryContinuationResult> listSummary3(final IProgressMonitor monitor) {
		final DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
		try {
			if (this.end == null || this.start == null) {
				callback.message = "Une date de début et une date de fin est requise";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			// The three date checks each return before any signature or server work.
			if (this.end.before(this.start)) {
				callback.message = "La date de début doit être avant la date de fin";
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			if (this.start.before(MINIMALDATE)) {
				callback.message = String.format("La date de début ne peut être avant %s", MINIMALDATE.formatSlash());
				if (monitor != null) {
					monitor.done();
				}
				return callback;
			}
			if (monitor != null) {
				// Two units: one consumed by the signature phase (sub-monitor for the NIU lookup,
				// then worked), the rest by the query.
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN, 2);
			}
			Signature signature = null;
			Signature signatureNiu = null;
			if (!this.dsq.hasSignatures(this.patient.getId())) {
				if (UI.OS_WINDOWS) {
					// Cancellation is checked between each interactive step so a cancel stops
					// before the next signature prompt or server call.
					this.dsq.checkIfActionWasCanceled(monitor); 
					final Alias alias = this.dsq.getAlias(monitor);
	
					this.dsq.checkIfActionWasCanceled(monitor); 
					final String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));
	
					this.dsq.checkIfActionWasCanceled(monitor); 
	
					// phase 2 : signature
					signature = this.dsq.getSignatureI(monitor, alias, null);
					this.dsq.checkIfActionWasCanceled(monitor); 
					// The second signature is an XML signature over the patient's NIU found just
					// above.
					signatureNiu = this.dsq.getXmlSignatureI(monitor, alias, null, niu);
					this.dsq.checkIfActionWasCanceled(monitor); 
					if (monitor != null) {
						monitor.worked(1);
					}
				} else {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
			}
			this.dsq.checkIfActionWasCanceled(monitor); 

			// phase 3 : get
			if (monitor != null) {
				monitor.subTask("Recherche");
			}
			final XSession session = Application.get().getGlobalInstances().getSession();
			final ReturnObject r = DSQAccessorClient.getInstance().getPrescriptionOrderSummaryServiceDM(session,
					this.patient.getId(), this.start, this.end, this.onlyThoseWithIssue,
					this.includeCompletlyDispensed, this.includePartiallyDispensed, this.includeNeverDispensed,
					this.limit, signature, signatureNiu);
			if (r == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_RECU_PAR_UN_PHARMACIEN.toLowerCase());
			}
			// Turns a non-success status into a StatusException, which lands in the catch below as
			// a message.
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();
			this.dsq.checkIfActionWasCanceled(monitor); 
		} catch (final CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (final InterruptedException e) {
			//ignore
		} catch (final StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (final CancelException e) {
			//continue
		} catch (final Exception e) {
			callback.exception = e;
			// Blank exception messages fall back to the generic unexpected-error text so the user
			// always sees something.
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage();
			logger.log(Level.SEVERE, "Failed to list dm prescription. patient=" + StringUtils.safeToString(logger, this.patient), e);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
		return callback;
	}
	/**
	 * Reuses one job; a request made while a fetch is running is answered with a busy message and
	 * not queued.
	 */
	public void getDetail(final NIU_PRESCRIPTION id, String context) {
		if (this.getDetailJob == null) {
			this.getDetailJob = new JobExtension(OBTENTION_DE_L_ORDONNANCE_DETAILLEE);
		}
		if (this.getDetailJob.getState() == Job.RUNNING) {
			this.callback.getDetail(id, context, new DsqCallback<PrescriptionDrugDetails>(null, "Opération en cours...", null));
		} else {
			this.getDetailJob.setId(id);
			this.getDetailJob.setContext(context);
			this.getDetailJob.schedule();
		}
	}
	/**
	 * Serves cached details without a server call; only successful fetches are cached, so a failed
	 * id is fetched again next time.
	 */
	protected void getDetail2(final NIU_PRESCRIPTION id, final String context, final IProgressMonitor monitor) {
		final PrescriptionDrugDetails d = this.prescriptionMapDetail.get(id);
		if (d == null) {
			final DsqCallback<PrescriptionDrugDetails> r = getDetail3(id, monitor);
			if (r.result != null) {
				this.prescriptionMapDetail.put(id, r.result);
			}
			this.callback.getDetail(id, context, r);
		} else {
			this.callback.getDetail(id, context, new DsqCallback<PrescriptionDrugDetails>(d));
		}
	}
	/**
	 * Same signature and error handling as listSummary3, but without cancellation checks; the
	 * prescription is identified by its value and version.
	 */
	private DsqCallback<PrescriptionDrugDetails> getDetail3(final NIU_PRESCRIPTION id, final IProgressMonitor monitor) {
		final DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>();
		if (monitor != null) {
			// Three units, one of which goes to the sub-monitor of the NIU lookup.
			monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
		}
		try {
			Signature signature = null;
			Signature signatureNiu = null;
			if (!this.dsq.hasSignatures(this.patient.getId())) {
				if (UI.OS_WINDOWS) {
					final Alias alias = this.dsq.getAlias(monitor);
					final String niu = findCandidateAction.getNiu(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));
					signature = this.dsq.getSignatureI(monitor, alias, null);
					signatureNiu = this.dsq.getXmlSignatureI(monitor, alias, null, niu);
				} else {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
			}
			final XSession session = Application.get().getGlobalInstances().getSession();
			final ReturnObject r = DSQAccessorClient.getInstance()
					.getDrugPrescriptionDetailsDM(session, patient.getId(), id.value(), id.version(), signature, signatureNiu);
			if (r == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
			}
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (PrescriptionDrugDetails) r.getObj();
		} catch (final CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (final InterruptedException e) {
			//ignore
		} catch (final StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (final CancelException e) {
			//continue
		} catch (final Exception e) {
			callback.exception = e;
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage();
			logger.log(Level.SEVERE, "Failed to get prescription device details with niu=" + id + ", patient=" + StringUtils.safeToString(logger, this.patient), e);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * Changing patient resets the pages, the generation and the details cache.
	 */
	public synchronized void setPatient(final IPatient patient) {
		this.patient = patient;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
		this.prescriptionMapDetail.clear();
	}
	public LocalDate getStart() {
		return start;
	}
	public synchronized void setStart(final LocalDate start) {
		this.start = start;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
		this.prescriptionMapDetail.clear();
	}

	public LocalDate getEnd() {
		return end;
	}

	public synchronized void setEnd(final LocalDate end) {
		this.end = end;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
	}

	public boolean isOnlyThoseWithIssue() {
		return onlyThoseWithIssue;
	}

	public synchronized void setOnlyThoseWithIssue(final boolean onlyThoseWithIssue) {
		this.onlyThoseWithIssue = onlyThoseWithIssue;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
	}

	public boolean isIncludeCompletlyDispensed() {
		return includeCompletlyDispensed;
	}

	public synchronized void setIncludeCompletlyDispensed(final boolean includeCompletlyDispensed) {
		this.includeCompletlyDispensed = includeCompletlyDispensed;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
}

	public boolean isIncludePartiallyDispensed() {
		return includePartiallyDispensed;
	}

	public synchronized void setIncludePartiallyDispensed(final boolean includePartiallyDispensed) {
		this.includePartiallyDispensed = includePartiallyDispensed;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
	}

	public boolean isIncludeNeverDispensed() {
		return includeNeverDispensed;
	}

	public synchronized void setIncludeNeverDispensed(final boolean includeNeverDispensed) {
		this.includeNeverDispensed = includeNeverDispensed;
		this.list = null;
		this.lastQCR = null;
		this.generation++;
	}
}
