/*
 * Fetches a patient's cumulative laboratory results from the DSQ for a date range, an optional
 * order test code and a row limit, and hands them to a GetListControllerCallback. list() schedules
 * one reusable Eclipse Job whose worker calls list2, which either resends a cached
 * QueryContinuationResult or runs list3 for a fresh query. list3 gathers signatures when
 * BaseDSQAction has none for the patient, calls DSQAccessorClient, and turns each failure into a
 * message or an exception on the returned DsqCallback. setPatient must be called before listing,
 * and every setter drops the cache so that the next list queries again.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.Code;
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

public class GetLaboCumulController {

	private static final Logger logger = Logger
			.getLogger(GetLaboCumulController.class.getName());

	private IPatient patient;
	/**
	 * Last successful query result; null means the next list2 must query the server. Every setter
	 * resets it through clear().
	 */
	private QueryContinuationResult result;

	private final GetListControllerCallback callback;

	/**
	 * Fixed default range, used until the user picks other dates; list3 rejects any range whose
	 * end falls before its start.
	 */
	private LocalDate start = LocalDate.from(1, 5, 2014);
	private LocalDate end = LocalDate.from(16, 5, 2014);

	private Code orderTest;
	/**
	 * Maximum number of rows requested, passed unchanged to getLaboCumul.
	 */
	private int limit = 250;

	/**
	 * Created on the first list() call and reused after that, so its state shows whether a search
	 * is already running.
	 */
	private Job list;

	private FindCandidateAction findCandidateAction;
	private BaseDSQAction dsq;

	/**
	 * All three collaborators are required; a null one fails here rather than later inside a
	 * background query.
	 */
	public GetLaboCumulController(GetListControllerCallback callback, BaseDSQAction dsq, FindCandidateAction findCandidatAction) {
		if (dsq == null) {
			throw new NullPointerException("dsq");
		}
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		if (findCandidatAction == null) {
			throw new NullPointerException("findCandidateAction");
		}
		this.dsq = dsq;
		this.callback = callback;
		this.findCandidateAction = findCandidatAction;
	}

	private static final String OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES = "Obtention de la liste des résultats de laboratoires";

	public void list() {
		if (list == null) {
			list = new Job(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					list2(monitor);
					return Status.OK_STATUS;
				}
			};
		}

		// Une recherche déjà en cours n'est pas relancée.
		if (list.getState() == Job.RUNNING) {
			callback.list(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		} else {
			// The job runs list2 on a worker thread, so the callback is invoked off the caller's
			// thread.
			list.schedule();
		}
	}

	/**
	 * Only a callback with a non-null result is cached, so a failed or cancelled query is retried
	 * on the next call, while a cached result is resent without contacting the server.
	 */
	public void list2(IProgressMonitor monitor) {
		if (result == null) {
			final DsqCallback<QueryContinuationResult> callback2 = list3(monitor);
			if (callback2.result != null) {
				result = callback2.result;
			}
			callback.list(callback2);
		} else {
			callback.list(new DsqCallback<QueryContinuationResult>(result));
		}
	}

	/**
	 * Reports failures through the returned callback instead of throwing: connection, status and
	 * abort errors become the message, interruption or cancellation leaves it empty, and any other
	 * exception fills both exception and message and is logged.
	 */
	public DsqCallback<QueryContinuationResult> list3(IProgressMonitor monitor) {
		final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try {
			// Checked before any signature or network work.
			if (end.before(start)) {
				callback.message = "La date de début doit être avant la date de fin";
				return callback;
			}

			// Both progress units are spent only in the signature branch: one by the sub-monitor
			// given to getNiu and one by worked(1).
			if (monitor != null) {
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES, 2);
			}

			XmlSignatureI signatureI = null;
			Signature pkcs7SignatureI = null;
			// When signatures already exist, both stay null when they are passed to getLaboCumul.
			if (!dsq.hasSignatures(patient.getId())) {
				// Outside Windows the query is aborted here with the localized missing-signature
				// message.
				if (!UI.OS_WINDOWS) {
					throw new AbortException(
							Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$
				}
				dsq.checkIfActionWasCanceled(monitor);
				// The alias feeds both signature calls below, and the candidate NIU is passed only
				// to the PKCS#7 call.
				Alias alias = dsq.getAlias(monitor);

				dsq.checkIfActionWasCanceled(monitor);
				final String niu = findCandidateAction.getNiu(
						patient,
						monitor == null ? null
								: new MySubProgressMonitor(monitor, 1));
				dsq.checkIfActionWasCanceled(monitor);
				signatureI = dsq.getSignatureI(monitor, alias, null);
				dsq.checkIfActionWasCanceled(monitor);

				pkcs7SignatureI = dsq.getPkcs7SignatureI(monitor, alias, null,
						niu);
				dsq.checkIfActionWasCanceled(monitor);

				if (monitor != null) {
					monitor.worked(1);
				}
				dsq.checkIfActionWasCanceled(monitor);
			}

			if (monitor != null) {
				monitor.subTask("Recherche");
			}

			final XSession session = Application.get().getGlobalInstances()
					.getSession();
			final LocalDate startDate = start;
			final LocalDate endDate = end;
			final Code orderTestCode = orderTest;
			final int queryLimit = limit;
			final ReturnObject returnObject = DSQAccessorClient.getInstance()
					.getLaboCumul(session, patient.getId(), startDate, endDate,
							orderTestCode, queryLimit, signatureI,
							pkcs7SignatureI);
			// A null reply is turned into an AbortException, which the catch below reports as the
			// "Erreur lors de l'..." message.
			if (returnObject == null) {
				throw new AbortException(
						"Erreur lors de l'"
								+ OBTENTION_DE_LA_LISTE_DES_RESULTATS_DE_LABORATOIRES
										.toLowerCase()); //$NON-NLS-1$
			}
			// The status goes to BaseDSQAction before the payload is read; a StatusException or
			// AbortException raised there becomes the callback message.
			dsq.manageDsqStatus(returnObject.getStatus());
			callback.result = (QueryContinuationResult) returnObject.getObj();
			dsq.checkIfActionWasCanceled(monitor);
		} catch (final CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (final InterruptedException e) {
			// Action interrompue : aucun message.
		} catch (final StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (final CancelException e) {
			// Action annulée : aucun message.
		} catch (final Exception e) {
			// The exception is kept alongside its message and logged with the query parameters.
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format(
					"Failed to list cumul %s, %s, %s, %s %s",
					StringUtils.safeToString(logger, patient), start, end,
					orderTest, limit), e);
		} finally {
			// Also runs after the early date-order return, where beginTask was never called.
			if (monitor != null) {
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * The cache is dropped first, so the next list queries for the new patient.
	 */
	public void setPatient(IPatient patient) {
		clear();
		this.patient = patient;
	}

	/**
	 * Each setter calls this before assigning, so any change to the patient, range, limit or order
	 * test forces a fresh query.
	 */
	public void clear() {
		result = null;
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

	public Code getOrderTest() {
		return orderTest;
	}

	public void setOrderTest(Code orderTest) {
		clear();
		this.orderTest = orderTest;
	}
}
