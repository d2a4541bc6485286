/*
 * Fetches a patient's prescription summaries and drug or device prescription details from the DSQ
 * service and hands each outcome to an OEPrescriptionControllerCallback. listSummary,
 * getDrugDetail and getDeviceDetail only schedule an Eclipse Job; the job does the remote call on
 * a worker thread and reports through the callback. The summary list is paged: the first run
 * queries the server, and later runs continue that query with continueQuery and append to the
 * gathered list until the server's total is reached. Fetched details are cached per prescription
 * id. setPatient, clear and the criteria setters drop the gathered summaries, so the next
 * listSummary starts a new query.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OEPrescriptionController extends QueryContinuationController {
	/**
	 * Lower bound on the start date; listSummary3 refuses an earlier start with a message instead
	 * of calling the server.
	 */
	private static final LocalDate MINIMALDATE = LocalDate.from(1, 1, 2007);

	/**
	 * Job for getDrugDetail, created once and reused; the id must be set before each schedule
	 * because run reads it when the job starts.
	 */
	final class JobDrugExtension extends Job {
		private NIU_PRESCRIPTION id;

		public void setId(NIU_PRESCRIPTION id) {
			this.id = id;
		}

		private JobDrugExtension(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			getDrugDetail2(id, monitor);

			return Status.OK_STATUS;
		}

	}

	/**
	 * Device counterpart of JobDrugExtension; the id set before scheduling is the one fetched.
	 */
	final class JobDeviceExtension extends Job {
		private NIU_PRESCRIPTION id;

		public void setId(NIU_PRESCRIPTION id) {
			this.id = id;
		}

		private JobDeviceExtension(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			getDeviceDetail2(id, monitor);

			return Status.OK_STATUS;
		}

	}

	private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE = Messages
			.getString("GetPrescriptionsNeverDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE"); //$NON-NLS-1$
	private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages
			.getString("GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE"); //$NON-NLS-1$
	private static final Logger logger = Logger
			.getLogger(OEPrescriptionController.class.getName());

	/**
	 * Receives every result, error message and "Opération en cours..." notice; the constructor
	 * requires it to be non-null.
	 */
	private final OEPrescriptionControllerCallback callback;
	private IPatient patient;
	/**
	 * Default search window is the year ending today.
	 */
	private LocalDate start = LocalDate.today().plusYear(-1);
	private LocalDate end = LocalDate.today();
	private boolean onlyActive = false;
	private int limit = 20; // pour le sommaire
	/**
	 * Summaries gathered so far across continuation pages; null means no query has been run for
	 * the current patient and criteria.
	 */
	private List<IPrescriptionSummary> list;
	/**
	 * Last server answer, kept for its query id and original total so the next listSummary can
	 * continue the same query.
	 */
	private QueryContinuationResult lastQCR;
	/**
	 * Caches keyed by prescription id; concurrent maps because the jobs fill them on worker
	 * threads while setPatient and clear empty them from the caller.
	 */
	private Map<NIU_PRESCRIPTION, PrescriptionDrugDetails> drugMapDetail;
	private Map<NIU_PRESCRIPTION, PrescriptionDeviceDetails> deviceMapDetail;

	/**
	 * Jobs created lazily on first use and reused, so at most one fetch of each kind runs at a
	 * time.
	 */
	private Job listSummaryJob;
	private JobDeviceExtension getDeviceDetailJob;
	private JobDrugExtension getDrugDetailJob;
	private FindCandidateAction findCandidateAction;

	/**
	 * Both callback and findCandidateAction are required; a null for either throws
	 * NullPointerException naming the parameter.
	 */
	public OEPrescriptionController(OEPrescriptionControllerCallback callback,
			BaseDSQAction dsq, FindCandidateAction findCandidateAction) {
		super(dsq);
		if (callback == null)
			throw new NullPointerException("callback");
		if (findCandidateAction == null)
			throw new NullPointerException("findCandidateAction");
		this.callback = callback;
		this.findCandidateAction = findCandidateAction;
		this.drugMapDetail = new ConcurrentHashMap<>();
		this.deviceMapDetail = new ConcurrentHashMap<>();
	}

	/**
	 * Only a job in the RUNNING state is refused; the caller is told through the callback rather
	 * than the request being queued.
	 */
	public void listSummary() {
		if (listSummaryJob == null)
			listSummaryJob = new Job("Sommaire des ordonnances en attente") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					listSummary2(monitor);
					return Status.OK_STATUS;
				}

			};

		if (listSummaryJob.getState() == Job.RUNNING) {
			callback.listSummary(new DsqCallback<>(null, "Opération en cours...", null));
		} else {
			listSummaryJob.schedule();
		}
	}

	/**
	 * Runs on the job thread; either starts a new query when no list is held or fetches the next
	 * page of the held one.
	 */
	protected void listSummary2(IProgressMonitor monitor) {
		// A patient or criteria change made while the server answers makes the answer stale: it is
		// then kept nowhere and reported as a cancel would be.
		final Object[] asked = { patient, start, end, onlyActive };
		// No list yet: start a new query, then keep its first page as the list.
		if (list == null) {
			DsqCallback<QueryContinuationResult> r = listSummary3(monitor);
			if (!Arrays.equals(asked, new Object[] { patient, start, end, onlyActive }))
				r = new DsqCallback<QueryContinuationResult>();
			// Stored even when null, which sends a later call into the continuation branch with no
			// previous answer.
			this.lastQCR = r.result;
			if (r.result != null) {
				// Copied into a new list so that later pages can be appended without changing the
				// server's result object.
				list = new ArrayList<>(r.result.prescriptions);
			}
			callback.listSummary(r);
		} else {
			// Continue the query only while fewer summaries than the total have been fetched
			if (lastQCR == null
					|| list.size() >= lastQCR.originalTotalQuantity.intValue()) {
				// Nothing left to fetch: rebuild a result over the whole gathered list. With an
				// original total of 45 and 45 summaries held, current is 45 and remaining 0.
				QueryContinuationResult r = new QueryContinuationResult();
				r.originalTotalQuantity = lastQCR.originalTotalQuantity;
				r.prescriptions = list;
				r.queryId = lastQCR.queryId;
				r.resultTotalQuantity = r.originalTotalQuantity;
				r.resultCurrentQuantity = r.prescriptions.size();
				r.resultRemainingQuantity = r.resultTotalQuantity.intValue()
						- r.resultCurrentQuantity.intValue();

				callback.listSummary(new DsqCallback<QueryContinuationResult>(
						r));
			} else {
				// Asks for the next page of at most limit summaries using the previous answer's
				// query id.
				DsqCallback<QueryContinuationResult> r = continueQuery(
						patient, lastQCR, limit, monitor);
				if (!Arrays.equals(asked, new Object[] { patient, start, end, onlyActive }))
					r = new DsqCallback<QueryContinuationResult>();
				if (r.result != null) {
					// The new page is appended and a result over the whole list is returned, so
					// the view always receives every summary gathered so far. With a total of 45,
					// 20 held and a page of 20 added, current becomes 40 and remaining 5.
					lastQCR = r.result;
					list.addAll(r.result.prescriptions);

					QueryContinuationResult r2 = new QueryContinuationResult();
					r2.originalTotalQuantity = lastQCR.originalTotalQuantity;
					r2.prescriptions = list;
					r2.queryId = r.result.queryId;
					r2.resultTotalQuantity = r2.originalTotalQuantity;
					r2.resultCurrentQuantity = r2.prescriptions.size();
					r2.resultRemainingQuantity = r2.resultTotalQuantity
							.intValue()
							- r2.resultCurrentQuantity.intValue();

					callback.listSummary(new DsqCallback<QueryContinuationResult>(
							r2));
				} else {
					// A failed or stale continuation is reported as is and leaves list and lastQCR
					// unchanged, so a later call retries the same page.
					callback.listSummary(r);
				}
			}
		}
	}

	/**
	 * Runs the first query: checks the dates, obtains signatures if needed, calls the server and
	 * sorts the answer newest first. Every outcome comes back in the returned DsqCallback rather
	 * than as an exception.
	 */
	private DsqCallback<QueryContinuationResult> listSummary3(
			IProgressMonitor monitor) {
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try {
			// Date checks happen before patient is read or the server is called, so bad criteria
			// never cause a remote call.
			if (end == null || start == null) {
				callback.message = "Une date de début et une date de fin est requise";
				if (monitor != null)
					monitor.done();
				return callback;
			} else if (end.before(start)) {
				callback.message = "La date de début doit être avant la date de fin";
				if (monitor != null)
					monitor.done();
				return callback;
			} else if (start.before(MINIMALDATE)) {
				callback.message = "La date de début ne peut être avant "
						+ MINIMALDATE.formatSlash();
				if (monitor != null)
					monitor.done();
				return callback;
			} else {
				// Two units of work: one handed to the NIU lookup through a sub-monitor and one
				// marked after the signature step.
				if (monitor != null)
					monitor.beginTask(
							OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE,
							2);

				Signature signature = null;
				Signature signatureNiu = null;
				// Signatures are built only when dsq holds none for this patient; on Windows they
				// come from the alias and the patient's NIU, elsewhere the fetch aborts with a
				// message.
				if (!dsq.hasSignatures(patient.getId())) {
					if (UI.OS_WINDOWS) {
						dsq.checkIfActionWasCanceled(monitor);
						Alias alias = dsq
								.getAlias(monitor);
						dsq.checkIfActionWasCanceled(monitor);
						String niu = findCandidateAction.getNiu(patient,
								monitor == null ? null
										: new MySubProgressMonitor(monitor, 1));
						dsq.checkIfActionWasCanceled(monitor);
						signature = dsq.getSignatureI(monitor, alias, null);
						dsq.checkIfActionWasCanceled(monitor);
						signatureNiu = dsq.getXmlSignatureI(monitor, alias,
								null, niu);
						dsq.checkIfActionWasCanceled(monitor);
					} else {
						throw new AbortException(
								Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$
					}
				}
				// Marks the signature step done even when no signatures were needed, keeping the
				// progress total consistent.
				if (monitor != null)
					monitor.worked(1);

				dsq.checkIfActionWasCanceled(monitor);
				if (monitor != null)
					monitor.subTask("Recherche");
				final XSession session = Application.get()
						.getGlobalInstances().getSession();
				// A null answer is turned into an AbortException so that it reaches the user as a
				// message like any other abort.
				final ReturnObject r = DSQAccessorClient
						.getInstance()
						.getPrescriptionOrderSummaryServiceOE(session,
								patient.getId().intValue(), start, end,
								onlyActive, signature, signatureNiu);
				if (r == null) {
					throw new AbortException("Erreur lors de l'"
							+ OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE
									.toLowerCase());
				} else {
					// The status is handed to dsq.manageDsqStatus before the object is read; a
					// StatusException raised there ends in the message with no result.
					dsq.manageDsqStatus(r.getStatus());
					callback.result = (QueryContinuationResult) r.getObj();
					dsq.checkIfActionWasCanceled(monitor);
				}
			}
		} catch (CannotConnectToServerException e) {
			// InterruptedException and CancelException leave both result and message null, so the
			// callback receives an empty DsqCallback.
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
		} catch (Exception e) {
			// Only unexpected exceptions keep the exception and are logged; a blank exception
			// message is replaced by the generic error text.
			callback.exception = e;
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE
					: e.getMessage();
			logger.log(Level.SEVERE, String.format(
					"Failed to list oe prescriptions list %s, %s, %s, %s",
					StringUtils.safeToString(logger, patient), start, end,
					onlyActive), e);
		} finally {
			if (monitor != null)
				monitor.done();
		}
		// Sorted in place after the finally block, newest first, by negating the date comparison:
		// a summary dated 12:00 comes before one dated 10:00.
		if (callback.result != null && callback.result.prescriptions != null) {
			Collections.sort(callback.result.prescriptions,
					new Comparator<IPrescriptionSummary>() {
						@Override
						public int compare(IPrescriptionSummary o1,
								IPrescriptionSummary o2) {
							return -o1.getDatetime().compareTo(o2.getDatetime());
						}

					});
		}
		return callback;
	}

	/**
	 * Looks up a summary in the gathered list; returns null when id is null, when no list is held,
	 * or when no summary matches.
	 */
	public IPrescriptionSummary get(NIU_PRESCRIPTION id) {
		if (id == null)
			return null;

		if (list == null)
			return null;

		for (IPrescriptionSummary s : list) {
			// Both the value and the version must match, so another version of the same
			// prescription is not returned.
			if (s.getId().equals(id.value()) && s.getVersion().equals(id.version()))
				return s;
		}

		return null;
	}

	/**
	 * Schedules the drug detail fetch for id; while a fetch is running the request is answered at
	 * once with "Opération en cours...".
	 */
	public void getDrugDetail(NIU_PRESCRIPTION id) {
		if (getDrugDetailJob == null)
			getDrugDetailJob = new JobDrugExtension(
					OBTENTION_DE_L_ORDONNANCE_DETAILLEE);

		if (getDrugDetailJob.getState() == Job.RUNNING) {
			callback.getDrugDetail(id, new DsqCallback<>(null,
					"Opération en cours...", null));
		} else {
			getDrugDetailJob.setId(id);
			getDrugDetailJob.schedule();
		}
	}

	/**
	 * Serves a cached detail without a server call; on a miss it fetches, and caches only a
	 * non-null result so that a failure is retried next time. id must not be null since the
	 * concurrent map rejects null keys.
	 */
	protected void getDrugDetail2(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
		PrescriptionDrugDetails d = drugMapDetail.get(id);
		if (d == null) {
			DsqCallback<PrescriptionDrugDetails> c = getDrugDetail3(id, monitor);
			if (c.result != null)
				drugMapDetail.put(id, c.result);
			callback.getDrugDetail(id, c);
		} else {
			callback.getDrugDetail(id,
					new DsqCallback<PrescriptionDrugDetails>(d));
		}
	}

	/**
	 * Fetches one drug prescription's details with the same signature and error handling as
	 * listSummary3, but with no date checks and no cancellation checks between steps.
	 */
	private DsqCallback<PrescriptionDrugDetails> getDrugDetail3(
			NIU_PRESCRIPTION id, IProgressMonitor monitor) {
		DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<PrescriptionDrugDetails>();

		// Three units of work, one of which is handed to the NIU lookup through a sub-monitor.
		if (monitor != null)
			monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);

		try {
			Signature signature = null;
			Signature signatureNiu = null;
			if (!dsq.hasSignatures(patient.getId())) {
				if (UI.OS_WINDOWS) {
					Alias alias = dsq
							.getAlias(monitor);
					String niu = findCandidateAction.getNiu(patient,
							monitor == null ? null : new MySubProgressMonitor(
									monitor, 1));
					signature = dsq.getSignatureI(monitor, alias, null);
					signatureNiu = dsq.getXmlSignatureI(monitor, alias, null,
							niu);
				} else {
					throw new AbortException(
							Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$
				}
			}

			final XSession session = Application.get().getGlobalInstances()
					.getSession();
			final ReturnObject r = DSQAccessorClient
					.getInstance()
					.getDrugPrescriptionDetailsOE(session,
							patient.getId().intValue(), id.value(), id.version(), signature,
							signatureNiu);
			if (r == null) {
				throw new AbortException("Erreur lors de l'"
						+ OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
			} else {
				dsq.manageDsqStatus(r.getStatus());
				callback.result = (PrescriptionDrugDetails) r.getObj();
			}
		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
		} catch (Exception e) {
			callback.exception = e;
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE
					: e.getMessage();
			logger.log(Level.SEVERE,
					"Failed to get prescription drug details with niu="
							+ id + ", patient="
							+ StringUtils.safeToString(logger, patient), e);
		} finally {
			if (monitor != null)
				monitor.done();
		}
		return callback;
	}

	/**
	 * Schedules the device detail fetch for id, mirroring getDrugDetail with its own job so that a
	 * drug fetch and a device fetch can run together.
	 */
	public void getDeviceDetail(NIU_PRESCRIPTION id) {
		if (getDeviceDetailJob == null)
			getDeviceDetailJob = new JobDeviceExtension(
					OBTENTION_DE_L_ORDONNANCE_DETAILLEE);

		if (getDeviceDetailJob.getState() == Job.RUNNING) {
			callback.getDeviceDetail(id, new DsqCallback<>(null,
					"Opération en cours...", null));
		} else {
			getDeviceDetailJob.setId(id);
			getDeviceDetailJob.schedule();
		}
	}

	/**
	 * Same caching rules as getDrugDetail2, applied to device details.
	 */
	protected void getDeviceDetail2(NIU_PRESCRIPTION id,
			IProgressMonitor monitor) {
		PrescriptionDeviceDetails d = deviceMapDetail.get(id);
		if (d == null) {
			DsqCallback<PrescriptionDeviceDetails> c = getDeviceDetail3(id,
					monitor);
			if (c.result != null)
				deviceMapDetail.put(id, c.result);
			callback.getDeviceDetail(id, c);
		} else {
			callback.getDeviceDetail(id,
					new DsqCallback<PrescriptionDeviceDetails>(d));
		}
	}

	/**
	 * Device counterpart of getDrugDetail3, calling the device details service.
	 */
	private DsqCallback<PrescriptionDeviceDetails> getDeviceDetail3(
			NIU_PRESCRIPTION id, IProgressMonitor monitor) {
		DsqCallback<PrescriptionDeviceDetails> callback = new DsqCallback<PrescriptionDeviceDetails>();

		if (monitor != null)
			monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);

		try {
			Signature signature = null;
			Signature signatureNiu = null;
			if (!dsq.hasSignatures(patient.getId())) {
				if (UI.OS_WINDOWS) {
					Alias alias = dsq
							.getAlias(monitor);
					String niu = findCandidateAction.getNiu(patient,
							monitor == null ? null : new MySubProgressMonitor(
									monitor, 1));
					signature = dsq.getSignatureI(monitor, alias, null);
					signatureNiu = dsq.getXmlSignatureI(monitor, alias, null,
							niu);
				} else {
					throw new AbortException(
							Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$
				}
			}

			final XSession session = Application.get().getGlobalInstances()
					.getSession();
			final ReturnObject r = DSQAccessorClient
					.getInstance()
					.getDevicePrescriptionDetailsOE(session,
							patient.getId().intValue(), id.value(), id.version(),
							signature, signatureNiu);
			if (r == null) {
				throw new AbortException("Erreur lors de l'"
						+ OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
			} else {
				dsq.manageDsqStatus(r.getStatus());
				callback.result = (PrescriptionDeviceDetails) r.getObj();
			}
		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
		} catch (Exception e) {
			callback.exception = e;
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE
					: e.getMessage();
			logger.log(Level.SEVERE,
					"Failed to get prescription device details with niu="
							+ id + ", patient="
							+ StringUtils.safeToString(logger, patient), e);
		} finally {
			if (monitor != null)
				monitor.done();
		}
		return callback;
	}

	/**
	 * Changing patient invalidates everything: the summary list, the continuation state and both
	 * detail caches.
	 */
	public void setPatient(IPatient patient) {
		this.patient = patient;
		this.list = null;
		this.lastQCR = null;
		this.drugMapDetail.clear();
		this.deviceMapDetail.clear();
	}

	/**
	 * Same reset as setPatient but keeps the current patient, so the next listSummary queries the
	 * server again.
	 */
	public void clear() {
		this.list = null;
		this.lastQCR = null;
		this.drugMapDetail.clear();
		this.deviceMapDetail.clear();
	}

	public LocalDate getStart() {
		return start;
	}

	/**
	 * Each criteria setter drops the gathered list so the next listSummary starts a new query;
	 * detail caches are kept because they are keyed by prescription id. A fetch already running
	 * when a setter is called sees changed criteria and discards its answer.
	 */
	public void setStart(LocalDate start) {
		this.start = start;
		this.list = null;
		this.lastQCR = null;
	}

	public LocalDate getEnd() {
		return end;
	}

	public void setEnd(LocalDate end) {
		this.end = end;
		this.list = null;
		this.lastQCR = null;
	}

	public boolean isOnlyActive() {
		return onlyActive;
	}

	public void setOnlyActive(boolean onlyActive) {
		this.onlyActive = onlyActive;
		this.list = null;
		this.lastQCR = null;
	}

}
