/*
 * Fetches a patient's medication dispenses from a remote service through DSQAccessorClient and
 * turns them into XPrescription objects for the application. Each public request runs in an
 * Eclipse Job and reports back through DispenseControllerCallback rather than returning a value.
 * The patient-wide summary list and the per-prescription list are paged: the first call runs a
 * fresh query, and later calls use continueQuery until the cached list reaches the server's total.
 * Fetched details are cached by dispense id in a map that the detail, conversion and batch paths
 * all share. The conversion code parses medication names and dosage text heuristically to fill
 * prescription fields.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.DosageInstruction;
import ca.ralvivio.dsq.domain.Duration;
import ca.ralvivio.dsq.domain.Ingredient;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.Quantity;
import ca.ralvivio.dsq.domain.ValueWithUnit;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.SqimHtmlFormatter;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XChangeDose;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.MySubProgressMonitor;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DispenseController extends QueryContinuationController {
	private static final Logger logger = Logger.getLogger(DispenseController.class.getName());
	/**
	 * Used both as progress task names and, lowercased, inside the error message raised when the
	 * service returns nothing.
	 */
	private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT = Messages.getString("ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT");  //$NON-NLS-1$
	private static final String OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES = Messages.getString("ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES");  //$NON-NLS-1$
	private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages.getString("GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE");  //$NON-NLS-1$

	/**
	 * Only read by its getter; changing it through setActiveProfile also resets the dates and the
	 * most-recent flag to these same defaults.
	 */
	private boolean activeProfile = true;
	/**
	 * Default search window start; setActiveProfile restores this same value.
	 */
	private LocalDate start = LocalDate.from(1,1,2007);
	private LocalDate end = LocalDate.today();
	private boolean mostRecent = true;
	private IPatient patient;
	/**
	 * Page size sent with the first summary query and with every continueQuery call.
	 */
	private int limit = 50; // On prends par defaut 50 elements.

	/**
	 * Summaries accumulated across pages for the current patient and criteria. A null value makes
	 * the next listSummary run a fresh query; the patient and criteria setters reset it to null.
	 */
	private List<DispenseSummary> dispenses;
	/**
	 * Last page returned by the server. Its originalTotalQuantity is compared with
	 * dispenses.size() to decide whether more pages remain.
	 */
	private QueryContinuationResult lastQCR;
	/**
	 * Details cached by dispense id. It is concurrent because each batch request runs in its own
	 * job, and several of those jobs can write here at the same time.
	 */
	private Map<String,DispenseDetails> dispenseIdMapDetail;

	/**
	 * Paging state for one prescription's dispenses, kept apart from the patient-wide list. It is
	 * reset whenever a different prescription id is requested.
	 */
	private List<DispenseSummary> dispensesForPrescription;
	private QueryContinuationResult lastQCRForPrescription;
	private NIU_PRESCRIPTION_DM lastQCRForPrescriptionNiuUsed;

	private final DispenseControllerCallback callback;

	private FindCandidateAction findCandidateAction;

	/**
	 * Each of these jobs is created lazily, then reused for later requests of its kind; batch jobs
	 * instead get one new instance per request.
	 */
	private Job listSummaryJob;
	private JobDsqContextNui listSummaryForPrescriptionJob;
	private JobExtension getDetailJob;
	private ConvertJob convertJob;
	private final ConcurrentHashSet<BatchJob> batchJobs;

	/**
	 * The callback is required and checked here. findCandidateAction is not checked, and it is
	 * used only when signatures must be obtained.
	 */
	public DispenseController(DispenseControllerCallback callback, BaseDSQAction action, FindCandidateAction findCandidateAction) {
		super(action);
		if(callback==null) {
			throw new NullPointerException("callback");
		}
		this.findCandidateAction = findCandidateAction;
		this.callback = callback;
		this.dispenseIdMapDetail = new ConcurrentHashMap<String, DispenseDetails>();
		this.batchJobs = new ConcurrentHashSet<>();
	}

	/**
	 * At most one summary job instance exists. While it is running, the caller gets an immediate
	 * "operation in progress" callback instead of a second run.
	 */
	public void listSummary() {

		if(this.listSummaryJob==null) {
			this.listSummaryJob = new Job("Sommaire des délivrances") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					listSummary2(monitor);
					return Status.OK_STATUS;
				}
			};
		}
		if(this.listSummaryJob.getState() == Job.RUNNING) {
			this.callback.listSummary(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		} else {
			this.listSummaryJob.schedule();
		}
	}

	/**
	 * Runs on the job thread, and each call either starts the list or appends one page. Example
	 * with a total of 120 and limit 50: the first call fetches 50, the second 50 more (100), the
	 * third reaches 120, and a fourth call queries nothing and replays the cached 120 with 0
	 * remaining.
	 */
	protected void listSummary2(IProgressMonitor monitor) {
		if(this.dispenses==null) {
			// The first page is stored even when result is null. The callback then carries the
			// error message, and dispenses stays null so the next call queries again.
			DsqCallback<QueryContinuationResult> r = listSummary3(this.patient, this.start, this.end, this.mostRecent, monitor);
			this.lastQCR = r.result;
			if(r.result!=null) {
				this.dispenses  = new ArrayList<DispenseSummary>(r.result.dispenses);
			}
			this.callback.listSummary(r);
		}else {
			// More pages exist only while the server's original total exceeds what has been
			// accumulated locally.
			if(this.lastQCR!=null && this.lastQCR.originalTotalQuantity > this.dispenses.size()) {
				DsqCallback<QueryContinuationResult> r = continueQuery(this.patient, this.lastQCR, this.limit, monitor);
				if(r.result!=null) {
					this.lastQCR = r.result;
					this.dispenses.addAll(r.result.dispenses);
					// A merged result is built so the receiver always sees the whole accumulated
					// list, not just the latest page. merged.dispenses refers to the controller's
					// own list.
					final QueryContinuationResult merged = new QueryContinuationResult();
					merged.originalTotalQuantity = this.lastQCR.originalTotalQuantity;
					merged.dispenses = this.dispenses;
					merged.queryId = r.result.queryId;
					merged.resultTotalQuantity = merged.originalTotalQuantity;
					merged.resultCurrentQuantity = merged.dispenses.size();
					merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
					this.callback.listSummary(new DsqCallback<QueryContinuationResult>(merged));
				} else {
					// A failed continuation leaves dispenses and lastQCR unchanged, so the same
					// page can be requested again on the next call.
					this.callback.listSummary(r);
				}
			} else {
				// si on arrive ici, il n'y a plus de résultats à aller chercher
				final QueryContinuationResult merged = new QueryContinuationResult();
				merged.originalTotalQuantity = this.lastQCR.originalTotalQuantity;
				merged.dispenses = this.dispenses;
				merged.queryId = this.lastQCR.queryId;
				merged.resultTotalQuantity = merged.originalTotalQuantity;
				merged.resultCurrentQuantity = merged.dispenses.size();
				merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
				this.callback.listSummary(new DsqCallback<QueryContinuationResult>(merged));
			}

		}

	}

	/**
	 * Performs one synchronous summary query. Every failure is folded into the returned callback
	 * instead of being thrown: connection failure gives the standard message, StatusException or
	 * AbortException gives its message, and interruption or cancel gives a callback with no result
	 * and no message. Any other exception is stored, logged and given as the message. The monitor
	 * is always closed in finally.
	 */
	private DsqCallback<QueryContinuationResult> listSummary3(IPatient patient, final LocalDate start,
			final LocalDate end, final boolean mostRecent, IProgressMonitor monitor) {
		final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try {
			// This check runs before beginTask, but the return sits inside the try, so the finally
			// still calls monitor.done.
			if(end.before(start)) {
				callback.message = "La date de début doit être avant la date de fin";
				return callback;
			}
			if(null!=monitor) {
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT, 4);
			}

			Signature signature = null;
			Signature signatureNiu  = null;
			// Signatures are gathered here only when the dsq helper has none for this patient;
			// otherwise both stay null and are sent as null. Without stored signatures the request
			// aborts on non-Windows systems.
			if(!this.dsq.hasSignatures(patient.getId())) {
				if (!UI.OS_WINDOWS) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				// A cancellation check sits between every step, so a cancelled monitor stops the
				// sequence before the next remote or signing call.
				this.dsq.checkIfActionWasCanceled(monitor);
				Alias alias = this.dsq.getAlias(monitor);

				this.dsq.checkIfActionWasCanceled(monitor);
				// The patient identifier consumes one unit of the four-unit task through a
				// sub-monitor when a monitor exists.
				String niu = this.findCandidateAction.getNiu(patient, (monitor == null) ? null : new MySubProgressMonitor(monitor, 1));

				this.dsq.checkIfActionWasCanceled(monitor);
				signature = this.dsq.getSignatureI(monitor, alias, null);

				this.dsq.checkIfActionWasCanceled(monitor);
				signatureNiu = this.dsq.getXmlSignatureI(monitor, alias, null, niu);

				this.dsq.checkIfActionWasCanceled(monitor);
				if(monitor!=null) {
					monitor.worked(1);
				}
			}

			this.dsq.checkIfActionWasCanceled(monitor);
			if(null!=monitor) {
				monitor.subTask("Recherche");
			}
			final XSession session = Application.get().getGlobalInstances().getSession();
			// The current page size is sent with the query, so the first page holds at most limit
			// entries.
			final ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject r = DSQAccessorClient.getInstance().getDrugDispensesSummary(session, start, end, mostRecent, patient.getId(), this.limit, signature, signatureNiu);
			if(r==null) {
				throw new AbortException("Erreur lors de l'"+OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT.toLowerCase());
			}
			// The status is handed to the dsq helper before the payload is read; a StatusException
			// raised from it ends up in the message branch below.
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult)r.getObj();
			// A cancel that arrives after the response was received still discards the result by
			// jumping to the CancelException branch.
			this.dsq.checkIfActionWasCanceled(monitor);


		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch(InterruptedException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch(StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch(CancelException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list dispense summary %s, %s, %s, %s", StringUtils.safeToString(logger, patient), start, end, mostRecent), e);
		} finally {
			if(null!=monitor) {
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * The job's prescription id and context are updated even when it is running. The running call
	 * already passed its own values, so only the next schedule uses the new ones.
	 */
	public void listSummaryForPrescription(NIU_PRESCRIPTION_DM niu, final String context) {
		if(this.listSummaryForPrescriptionJob==null) {
			this.listSummaryForPrescriptionJob = new JobDsqContextNui("Sommaire des délivrances d'une ordonnance", niu, context);
		} else {
			this.listSummaryForPrescriptionJob.setContext(context);
			this.listSummaryForPrescriptionJob.setNiu(niu);
		}

		if(this.listSummaryForPrescriptionJob.getState() == Job.RUNNING) {
			this.callback.listSummaryForPrescription(niu, context, new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		} else {
			this.listSummaryForPrescriptionJob.schedule();
		}
	}

	/**
	 * Job holding a mutable prescription id and context, so that one instance can serve successive
	 * requests.
	 */
	private final class JobDsqContextNui extends Job {

		private NIU_PRESCRIPTION_DM niu;
		private String context;

		@SuppressWarnings("synthetic-access")
		private JobDsqContextNui( String name, NIU_PRESCRIPTION_DM niu, final String context) {
			super( name );
			this.niu = niu;
			this.context = context;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The fields are read when run starts, which freezes the request's values for this
			// execution.
			listSummaryForPrescription2(this.niu, this.context, monitor);
			return Status.OK_STATUS;
		}

		public void setNiu(NIU_PRESCRIPTION_DM niu) {
			this.niu = niu;

		}

		public void setContext(String context) {
			this.context = context;

		}
	}

	/**
	 * Same paging scheme as listSummary2, scoped to one prescription id. A null id is reported as
	 * a NullPointerException in the callback rather than thrown.
	 */
	protected void listSummaryForPrescription2(NIU_PRESCRIPTION_DM niuPrescriptionDm, final String context, IProgressMonitor monitor) {
		if(niuPrescriptionDm==null) {
			this.callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(null, null, new NullPointerException("niu")));
			return;
		}

		// A request for a different prescription discards the cached pages. This happens on the
		// first call as well, because the stored id is null then.
		if(!niuPrescriptionDm.equals(this.lastQCRForPrescriptionNiuUsed)) {
			this.dispensesForPrescription = null;
			this.lastQCRForPrescription = null;
			this.lastQCRForPrescriptionNiuUsed = null;
		}

		if(this.dispensesForPrescription==null) {
			final DsqCallback<QueryContinuationResult> r = listSummaryForPrescription3(this.patient, niuPrescriptionDm, monitor);
			this.lastQCRForPrescription = r.result;
			// The id is recorded even when the query failed. dispensesForPrescription stays null,
			// so the next call for the same id queries again.
			this.lastQCRForPrescriptionNiuUsed = niuPrescriptionDm;
			if(r.result!=null) {
				this.dispensesForPrescription  = new ArrayList<>(r.result.dispenses);
			}
			this.callback.listSummaryForPrescription(niuPrescriptionDm, context, r);
		}else {
			// Continuation for this prescription follows the same total-against-accumulated-size
			// rule, with the same page size.
			if(this.lastQCRForPrescription!=null && this.lastQCRForPrescription.originalTotalQuantity > this.dispensesForPrescription.size()) {
				final DsqCallback<QueryContinuationResult> r = continueQuery(this.patient, this.lastQCRForPrescription, this.limit, monitor);
				if(r.result!=null) {
					this.lastQCRForPrescription = r.result;
					this.dispensesForPrescription.addAll(r.result.dispenses);
					final QueryContinuationResult merged = new QueryContinuationResult();
					merged.originalTotalQuantity = this.lastQCRForPrescription.originalTotalQuantity;
					merged.dispenses = this.dispensesForPrescription;
					merged.queryId = r.result.queryId;
					merged.resultTotalQuantity = merged.originalTotalQuantity;
					merged.resultCurrentQuantity = merged.dispenses.size();
					merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
					this.callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(merged));
				} else {
					this.callback.listSummaryForPrescription(niuPrescriptionDm, context, r);
				}
			} else {
				// si on arrive ici, il n'y a plus de résultats à aller chercher
				final QueryContinuationResult merged = new QueryContinuationResult();
				merged.originalTotalQuantity = this.lastQCRForPrescription.originalTotalQuantity;
				merged.dispenses = this.dispensesForPrescription;
				merged.queryId = this.lastQCRForPrescription.queryId;
				merged.resultTotalQuantity = merged.originalTotalQuantity;
				merged.resultCurrentQuantity = merged.dispenses.size();
				merged.resultRemainingQuantity = merged.resultTotalQuantity - merged.resultCurrentQuantity;
				this.callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(merged));
			}

		}

	}

	/**
	 * Mirrors listSummary3, except that it has no date validation and sends no page size; the
	 * service is asked by patient and prescription id only.
	 */
	private DsqCallback<QueryContinuationResult> listSummaryForPrescription3(IPatient patient,
			final NIU_PRESCRIPTION_DM niuPrescriptionDM, IProgressMonitor monitor) {
		final DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();

		try {
			if(null!=monitor) {
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES, 4);
			}

			Signature signature = null;
			Signature signatureNiu  = null;
			if(!this.dsq.hasSignatures(patient.getId())) {
				if (!UI.OS_WINDOWS) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}

				this.dsq.checkIfActionWasCanceled(monitor);
				Alias alias = this.dsq.getAlias(monitor);

				this.dsq.checkIfActionWasCanceled(monitor);
				String niu = this.findCandidateAction.getNiu(patient, (monitor == null) ? null : new MySubProgressMonitor(monitor, 1));

				this.dsq.checkIfActionWasCanceled(monitor);
				signature = this.dsq.getSignatureI(monitor, alias, null);

				this.dsq.checkIfActionWasCanceled(monitor);
				signatureNiu = this.dsq.getXmlSignatureI(monitor, alias, null, niu);

				this.dsq.checkIfActionWasCanceled(monitor);
				if(monitor!=null) {
					monitor.worked(1);
				}
			}

			this.dsq.checkIfActionWasCanceled(monitor);
			if(null!=monitor) {
				monitor.subTask("Recherche");
			}

			final XSession session = Application.get().getGlobalInstances().getSession();
			final ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject r = DSQAccessorClient.getInstance().getDrugPrescriptionDispensesSummary(session, patient.getId(), niuPrescriptionDM, signature, signatureNiu);
			if(null==r) {
				throw new AbortException("Erreur lors de l'"+OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES.toLowerCase());
			}
			this.dsq.manageDsqStatus(r.getStatus());

			callback.result = (QueryContinuationResult)r.getObj();
			this.dsq.checkIfActionWasCanceled(monitor);

		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch(InterruptedException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch(StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch(CancelException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list dispenses summary for prescription %s, %s", niuPrescriptionDM, StringUtils.safeToString(logger, patient)), e);
		} finally {
			if(null!=monitor) {
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * Unlike the prescription summary job, the dispense id is set only when the job is not
	 * running, so a busy job keeps its current id.
	 */
	public void convertDetail(final String dispenseId) {
		if(this.convertJob==null) {
			this.convertJob = new ConvertJob("Importer une délivrance");
		}
		if(this.convertJob.getState() == Job.RUNNING) {
			this.callback.convertDetail(dispenseId, new DsqCallback<IPair<DispenseDetails, XPrescription>>(null, "Opération en cours...", null));
		} else {
			this.convertJob.setDispenseId(dispenseId);
			this.convertJob.schedule();
		}
	}

	/**
	 * Job for one conversion request. Exceptions thrown while converting are reported through
	 * callback.convertDetail with the exception set. Examples are an unknown duration unit or an
	 * empty dosage list.
	 */
	final class ConvertJob extends Job {

		private String dispenseId;

		@SuppressWarnings("synthetic-access")
		private ConvertJob( String name) {
			super( name );
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				convertDetail2(this.dispenseId, monitor);
			} catch(Exception e) {
				DispenseController.this.callback.convertDetail(this.dispenseId, new DsqCallback<>(null, null, e));
			}
			return Status.OK_STATUS;
		}

		public void setDispenseId(String dispenseId) {
			this.dispenseId = dispenseId;

		}
	}

	/**
	 * Uses the cached details when present; otherwise it fetches them and caches them only on
	 * success. When the fetch fails, the receiver gets a pair of two nulls, and the fetch
	 * callback's message and exception are not copied into it.
	 */
	private void convertDetail2(final String dispenseId, IProgressMonitor monitor) {
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if(d==null) {
			final DsqCallback<DispenseDetails> c = getDetail3(dispenseId, this.patient, monitor);
			if(c.result!=null) {
				this.dispenseIdMapDetail.put(dispenseId, c.result);
			}
			final DsqCallback<IPair<DispenseDetails, XPrescription>> pairCallback = new DsqCallback<IPair<DispenseDetails, XPrescription>>();
			if(c.result==null) {
				pairCallback.result = new Pair<DispenseDetails, XPrescription>(null, null);
			}else {
				// Conversion runs on every request, even for cached details, so each caller
				// receives a fresh XPrescription.
				pairCallback.result = new Pair<DispenseDetails, XPrescription>(c.result, convertDispenseDetailsToXPrescription(c.result));
			}
			this.callback.convertDetail(dispenseId, pairCallback);
		}else {
			final DsqCallback<IPair<DispenseDetails, XPrescription>> pairCallback = new DsqCallback<IPair<DispenseDetails, XPrescription>>();
			pairCallback.result = new Pair<DispenseDetails, XPrescription>(d, convertDispenseDetailsToXPrescription(d));
			this.callback.convertDetail(dispenseId, pairCallback);
		}
	}

	/**
	 * Same single-job pattern as the other requests: a running job answers "operation in progress"
	 * and keeps its current dispense id.
	 */
	public void getDetail(String dispenseId) {
		if(this.getDetailJob==null) {
			this.getDetailJob = new JobExtension("Détail d'une délivrance");
		}
		if(this.getDetailJob.getState() == Job.RUNNING) {
			this.callback.getDetail(dispenseId, new DsqCallback<DispenseDetails>(null, "Opération en cours...", null));
		} else {
			this.getDetailJob.setDispenseId(dispenseId);
			this.getDetailJob.schedule();
		}
	}

	/**
	 * Reusable job for detail requests; the dispense id must be set before each schedule.
	 */
	final class JobExtension extends Job {

		private String dispenseId;

		@SuppressWarnings("synthetic-access")
		private JobExtension( String name) {
			super( name );
		}

		public void setDispenseId(String dispenseId) {
			this.dispenseId = dispenseId;

		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			getDetail2(this.dispenseId, monitor);
			return Status.OK_STATUS;
		}
	}

	/**
	 * A cache hit answers without any remote call. A miss stores only successful results, so
	 * failures are retried on the next request.
	 */
	private void getDetail2(String dispenseId, IProgressMonitor monitor) {
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if(d==null) {
			final DsqCallback<DispenseDetails> c = getDetail3(dispenseId, this.patient, monitor);
			if(c.result!=null) {
				this.dispenseIdMapDetail.put(dispenseId, c.result);
			}
			this.callback.getDetail(dispenseId, c);
		} else {
			this.callback.getDetail(dispenseId, new DsqCallback<DispenseDetails>(d));
		}
	}

	/**
	 * Each call creates its own job, so several batch requests can run in parallel. Each job stays
	 * in batchJobs until its run method finishes.
	 */
	public void getDetailForBatch(String dispenseId, String dId, String idRx) {
		BatchJob job = new BatchJob("Détail d'une délivrance "+dispenseId, dId, idRx);
		job.setDispenseId(dispenseId);
		this.batchJobs.add(job);
		job.schedule();
	}

	/**
	 * The finally block removes the job from batchJobs whether the run succeeded or threw.
	 */
	final class BatchJob extends Job {

		private String dispenseId;
		private String dId;
		private String idRx;

		@SuppressWarnings("synthetic-access")
		private BatchJob( String name, String dId, String idRx) {
			super( name );
			this.dId = dId;
			this.idRx = idRx;
		}

		public void setDispenseId(String dispenseId) {
			this.dispenseId = dispenseId;

		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				getDetailForBatch2(this.dispenseId, this.dId, this.idRx, monitor);
			} catch(Exception e) {
				// Unexpected exceptions are still reported to the caller with the same dId and
				// idRx, so the caller can match the failure to its row.
				DispenseController.this.callback.getDetailForImport(this.dispenseId, this.dId, this.idRx, new DsqCallback<>(null, null, e));
			}finally {
				DispenseController.this.batchJobs.remove(this);
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Uses the same cache-then-fetch logic as getDetail2, but reports through getDetailForImport
	 * with the caller's two extra ids passed through unchanged.
	 */
	private void getDetailForBatch2(final String dispenseId, final String dId, final String idRx, IProgressMonitor monitor) {
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if(d==null) {
			final DsqCallback<DispenseDetails> c = getDetail3(dispenseId, this.patient, monitor);
			if(c.result!=null) {
				this.dispenseIdMapDetail.put(dispenseId, c.result);
			}
			this.callback.getDetailForImport(dispenseId, dId, idRx, c);
		} else {
			this.callback.getDetailForImport(dispenseId, dId, idRx, new DsqCallback<DispenseDetails>(d));
		}
	}

	/**
	 * Fetches one dispense's details synchronously, with the same exception-to-callback mapping as
	 * the listing methods. It begins a three-unit task before the try and makes no cancellation
	 * checks between the signing steps.
	 */
	private DsqCallback<DispenseDetails> getDetail3(final String dispenseNumber, IPatient patient, IProgressMonitor monitor) {
		final DsqCallback<DispenseDetails> callback = new DsqCallback<DispenseDetails>();
		if(null!=monitor) {
			monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
		}
		try {

			Signature signature = null;
			Signature signatureNiu  = null;
			if(!this.dsq.hasSignatures(patient.getId())) {
				if (!UI.OS_WINDOWS) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				final Alias alias = this.dsq.getAlias(monitor);

				// When a monitor exists, the patient identifier lookup consumes one of the three
				// units.
				final String niu = this.findCandidateAction.getNiu(patient, (monitor == null) ? null : new MySubProgressMonitor(monitor, 1));
				signature = this.dsq.getSignatureI(monitor, alias, null);

				signatureNiu = this.dsq.getXmlSignatureI(monitor, alias, null, niu);
			}

			final XSession session = Application.get().getGlobalInstances().getSession();
			final ReturnObject r = DSQAccessorClient.getInstance().getDrugDispenseDetails(session, patient.getId(), dispenseNumber, signature, signatureNiu);
			if(r==null) {
				throw new AbortException("Erreur lors de l'"+OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
			}
			this.dsq.manageDsqStatus(r.getStatus());
			// The payload is cast directly; a null object gives a callback with a null result and
			// no message.
			callback.result = (DispenseDetails)r.getObj();

		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch(InterruptedException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch(StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch(CancelException e) {
			// Si le moniteur a été annulé on ne fait que retourner simplement
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, "Failed to get prescription dispense details dispenseNumber="+dispenseNumber+", patient="+StringUtils.safeToString(logger, patient), e);
		} finally {
			if(monitor!=null) {
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * Changing the patient clears only the patient-wide summary pages. The detail cache and the
	 * per-prescription pages are left as they are.
	 */
	public void setPatient(IPatient patient) {
		this.patient = patient;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public LocalDate getStart() {
		return this.start;
	}

	/**
	 * Every change to the search criteria clears the accumulated summaries, so the next
	 * listSummary starts a new query.
	 */
	public void setStart(LocalDate start) {
		this.start = start;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public LocalDate getEnd() {
		return this.end;
	}

	public void setEnd(LocalDate end) {
		this.end = end;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public boolean isMostRecent() {
		return this.mostRecent;
	}

	public void setMostRecent(boolean mostRecent) {
		this.mostRecent = mostRecent;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public boolean getActiveProfile() {
		return this.activeProfile;
	}

	/**
	 * Besides storing the flag, this resets the window to its defaults and forces a new query.
	 */
	public void setActiveProfile(boolean activeProfile) {
		this.activeProfile = activeProfile;
		this.dispenses = null;
		this.lastQCR = null;
		this.start = LocalDate.from(1,1,2007);
		this.end = LocalDate.today();
		this.mostRecent = true;
	}

	public IPatient getPatient() {
		return this.patient;
	}

	/**
	 * Working values extracted from one DosageInstruction before they are written into the
	 * prescription or its posology text.
	 */
	private static class Dosage {
		String text;

		String additionnalInstructions;

		XMyRouteOfAdministration route;
		List<XMyHumanSubstanceAdministrationSite> sites;
		List<String> frequencies;
		Quantity quantity;
		Duration duration;
		/**
		 * The duration converted to days by the unit table in
		 * convertDispenseDetailsToXPrescription; it stays 0 when the instruction has no duration.
		 */
		int durationDays;

		// Pour trier les dosages par ordre chronological
		Long fromDate;
	}

	/**
	 * Synchronous conversion that requires the details to be cached already by an earlier
	 * getDetail, convertDetail or batch request. A missing entry throws instead of triggering a
	 * fetch.
	 */
	public XPrescription convertDetail3Sync(String dispenseId) {
		final DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if(d==null) {
			throw new RuntimeException("Failed to convert dispense "+dispenseId +" to XPrescription because details is not in cache");
		}
		return convertDispenseDetailsToXPrescription(d);
	}

	/**
	 * Attention, on ne met pas tout! Ca parse le strict minimum
	 */
	public static XPrescription convertDispenseSummaryToXPrescription(final DispenseSummary d) {
		// Fills an unsaved prescription, which has a null id, from summary fields only; it keeps
		// the service's dispense and prescription ids so the source record can be found again.
		final XPrescription prescription = new XPrescription();
		prescription.setId(null);
		prescription.setDsqPrescriptionDispenseId(d.id);
		prescription.setDsqDMPrescriptionId(d.prescriptionId);
		prescription.setDsqDMPrescriptionVersion(d.prescriptionVersion);
		prescription.setToReprescribe(false);
		prescription.setNoSubstitution(false);
		prescription.setIsDeleted(false);
		prescription.setNoSubstitution(false);
		prescription.setToReprescribe(true);
		prescription.setEncounter(null); // TODO balancer l'encounter
		prescription.setAllergy(null); // TODO balancer l'allergie
		prescription.setDosageChange(XChangeDose.NO_INFO);
		prescription.setStopReason(null);
		prescription.setSeverity(null);
		prescription.setStopEncounter(null);
		prescription.setStopDate(null);

		// Name parsing supplies fallback names, form and strength; values from the drug code below
		// can replace these names.
		final ParsedName parseMedicationName = parseMedicationName(d);

		//Make medication name
		final XDrugStrength drug = new XDrugStrength();
		drug.setGenericName(parseMedicationName.generic);
		drug.setCommercialName(parseMedicationName.commercial);
		drug.setDrugType(XDrugType.REGULAR);
		prescription.setStrength(drug);

		final Code medicationCode;
		// With exactly one ingredient, that ingredient's code identifies the drug; otherwise the
		// summary's drug form code is used.
		if(isMagistralOfOneIngredient(d)) {
			medicationCode = d.drugIngredients.get(0).code;
		} else {
			medicationCode = d.drugFormCode;
		}

		DIN din = null;
		if(medicationCode!=null) {
			final String code = medicationCode.code;
			// Only an all-digit code is treated as a DIN. setDin stores the parsed int, so a code
			// like 00012345 is stored as 12345, while the lookup uses the original string. A
			// failed lookup is logged at INFO level and leaves din null.
			if(StringUtils.isAnInteger(code)) {
				prescription.setDin(Integer.parseInt(code));
				try {
					final IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
					din = rxDrugRef.getDinByDin(code);
				} catch(Exception e) {
					logger.log(Level.INFO, "Failed to get rxdrug information from din "+code, e);
				}
			}
			// Precedence for the names: a drug reference entry overrides both names, otherwise the
			// code's text overrides the commercial name, otherwise the parsed names stay.
			if(din==null && StringUtils.isNotBlank(medicationCode.text)) {
				drug.setCommercialName(medicationCode.text);
			}
			if(din!=null) {
				drug.setCommercialName(din.commercialName);
				drug.setGenericName(din.genericName);
				drug.setDin(din.din);
			}
		}

		final XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(parseMedicationName.format);
		prescription.setFormat(format);

		String drugStrenght;
		if(din!=null && StringUtils.isNotBlank(din.strength)) {
			drugStrenght = din.strength;
		}else if(d.drugIngredients!=null && d.drugIngredients.size() > 1) {
			drugStrenght = "Magistrale";
		} else {
			drugStrenght =  parseMedicationName.strength;
		}
		if(StringUtils.isBlank(drugStrenght)) {
			drugStrenght = " - ";
		}

		// The summary's instruction text is copied as is; only the details conversion builds
		// structured posology.
		prescription.setPosology(d.dosageInstructions);

		// The prescription date is read as local epoch milliseconds, and the end date is set one
		// year after the start.
		final LocalDate startdate = LocalDate.fromTimeInMillisLOCAL(d.prescriptionDate);
		final LocalDate enddate = startdate.plusYear(1);
		prescription.setStartDate(startdate);
		prescription.setEndDate(enddate);

		String note = "";

		// A single-ingredient drug gets the drug name first. Every ingredient then adds a line of
		// the form newline, tab, "Ingrédient", code, name and optional quantity and protocol id.
		if(d.drugIngredients!=null && d.drugIngredients.size() > 0) {
			if(d.drugIngredients.size() == 1) {
				note = d.drugName;
			}
			final StringBuilder ingr = new StringBuilder(d.drugIngredients.size()*50);
			for(final Ingredient i : d.drugIngredients) {
				ingr.append("\n\tIngrédient "+SqimHtmlFormatter.formatCode(i.code))
				.append(", "+i.name)
				.append(" "+(i.quantity==null?"":i.quantity))
				.append((i.referenceProtocolId==null)?"":" "+i.referenceProtocolId);
			}

			note += ingr;
		}

		// TODO si un jour on arrive à extraire quantité/frequence/durée on vire ce code
		if(prescription.getQuantity()!=null && prescription.getTreatmentDuration()!=null) {
			if(StringUtils.isNotBlank(note)) {
				note += "\n";
			}
			note += "Durée "+prescription.getTreatmentDuration()+" jour(s)";
			prescription.setTreatmentDuration(null);
		}

		prescription.setNote(note);

		return prescription;
	}

	/**
	 * Detailed counterpart of the summary conversion. It also maps route, site, frequency,
	 * renewals, quantity and duration from the dosage instructions, and it can throw for an empty
	 * instruction list or an unknown duration unit.
	 */
	private XPrescription convertDispenseDetailsToXPrescription(final DispenseDetails d) {
		final XPrescription prescription = new XPrescription();
		prescription.setId(null);
		prescription.setDsqPrescriptionDispenseId(d.id);
		prescription.setDsqDMPrescriptionId(d.prescriptionId);
		prescription.setDsqDMPrescriptionVersion(d.prescriptionVersion);
		prescription.setToReprescribe(false);
		prescription.setNoSubstitution(false);
		prescription.setIsDeleted(false);
		prescription.setNoSubstitution(false);
		prescription.setToReprescribe(true);
		prescription.setEncounter(null); // TODO balancer l'encounter
		prescription.setAllergy(null); // TODO balancer l'allergie
		prescription.setDosageChange(XChangeDose.NO_INFO);
		prescription.setStopReason(null);
		prescription.setSeverity(null);
		prescription.setStopEncounter(null);
		prescription.setStopDate(null);

		final ParsedName parseMedicationName = parseMedicationName(d);

		//Make medication name
		final XDrugStrength drug = new XDrugStrength();
		drug.setGenericName(parseMedicationName.generic);
		drug.setCommercialName(parseMedicationName.commercial);
		drug.setDrugType(XDrugType.REGULAR);
		prescription.setStrength(drug);

		final Code medicationCode;
		if(isMagistralOfOneIngredient(d)) {
			// With exactly one ingredient, that ingredient's code identifies the drug; otherwise
			// the medication's own code is used.
			medicationCode = d.medication.ingredients.get(0).code;
		} else {
			medicationCode = d.medication.code;
		}

		DIN din = null;
		if(medicationCode!=null) {
			final String code = medicationCode.code;
			if(StringUtils.isAnInteger(code)) {
				prescription.setDin(Integer.parseInt(code));
				try {
					final IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
					din = rxDrugRef.getDinByDin(code);
				} catch(Exception e) {
					logger.log(Level.INFO, "Failed to get rxdrug information from din "+code, e);
				}
			}
			if(din==null && StringUtils.isNotBlank(medicationCode.text)) {
				drug.setCommercialName(medicationCode.text);
			}
			if(din!=null) {
				drug.setCommercialName(din.commercialName);
				drug.setGenericName(din.genericName);
				drug.setDin(din.din);
			}
		}

		// A structured form code from the service takes precedence over the form word parsed from
		// the name.
		final Code formCode = d.medication.formCode;
		if(formCode!=null) {
			final XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(formCode.code);
			prescription.setFormat(format);
		} else {
			final XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(parseMedicationName.format);
			prescription.setFormat(format);
		}


		String drugStrenght;
		if(din!=null && StringUtils.isNotBlank(din.strength)) {
			drugStrenght = din.strength;
		}else if(d.medication.ingredients!=null && d.medication.ingredients.size() > 1) {
			drugStrenght = "Magistrale";
		} else {
			drugStrenght =  parseMedicationName.strength;
		}
		if(StringUtils.isBlank(drugStrenght)) {
			drugStrenght = " - ";
		}

		// Posology stays empty when the details carry no instruction list at all.
		String posology = "";
		if(d.dosageInstructions!=null) {
			final List<Dosage> dosages = new ArrayList<DispenseController.Dosage>();
			for(final DosageInstruction di : d.dosageInstructions) {
				final Dosage dosage = new Dosage();
				// An unrecognised or missing route code falls back to SO_NA, so route is never
				// null afterwards.
				dosage.route = XMyRouteOfAdministration.getRoute((di.routeCode==null)?null:di.routeCode.code);
				dosage.route = (dosage.route==null)?XMyRouteOfAdministration.SO_NA:dosage.route;
				dosage.text = di.text;
				dosage.additionnalInstructions = di.additionnalInstructions;

				// Si on a la quantité
				if(d.quantity!=null) {
					dosage.quantity = d.quantity;
				}

				if(di.duration!=null) {
					// Converted to days: 2 "w" gives 14, 3 "mo" gives 93 (31 per month), and 1 "a"
					// gives 365. Any other unit throws and aborts the whole conversion.
					int duration = di.duration.value;
					if("d".equalsIgnoreCase(di.duration.unit) || "day".equalsIgnoreCase(di.duration.unit)) {
						// Rien à ajouter, c'est des jours
					} else if("a".equalsIgnoreCase(di.duration.unit) || "year".equalsIgnoreCase(di.duration.unit)) {
						duration*=365;
					} else if("w".equalsIgnoreCase(di.duration.unit) || "wk".equalsIgnoreCase(di.duration.unit) || "week".equalsIgnoreCase(di.duration.unit)) {
						duration*=7;
					} else if("m".equalsIgnoreCase(di.duration.unit) || "mo".equalsIgnoreCase(di.duration.unit) || "month".equalsIgnoreCase(di.duration.unit)) {
						duration*=31;
					} else {
						throw new RuntimeException("unsupporded duration unit "+di.duration.unit);
					}
					dosage.duration = di.duration;
					dosage.durationDays = duration;
				}
				dosage.fromDate = di.fromDate;

				// The list is always created, even when empty, so the size checks further down
				// need no null test.
				dosage.sites = new ArrayList<XMyHumanSubstanceAdministrationSite>();
				if(di.approachSiteCodes!=null) {
					for(final Code site : di.approachSiteCodes) {
						dosage.sites.add(XMyHumanSubstanceAdministrationSite.getSite(site.code));
					}
				}

				// Les doses maximales sont ajoutées telles quelles comme fréquences
				dosage.frequencies = new ArrayList<String>();
				if(di.maxDoseNumerators!=null) {
					for(int i=0;i <di.maxDoseNumerators.size();i++) {
						final ValueWithUnit num = di.maxDoseNumerators.get(i);
						final ValueWithUnit den = di.maxDoseDenominators.get(i);
						dosage.frequencies.add("Dose maximale: "+num+" / " +den);
					}
				}

				dosages.add(dosage);
			}

			// An empty but non-null instruction list throws; a null list was already skipped
			// above.
			if(dosages.size()==0) {
				throw new RuntimeException("no dosages");
			} else if(dosages.size()==1) {
				final Dosage dosage = dosages.get(0);

				// With a single instruction, its route becomes the prescription route. Its site is
				// used only when exactly one exists; zero or several sites give SO_NA.
				prescription.setRoute(dosage.route);

				if(dosage.sites.size()==1) {
					prescription.setSite(dosage.sites.get(0));
				} else {
					prescription.setSite(XMyHumanSubstanceAdministrationSite.SO_NA);
				}

				// parseDosageText accepts exactly one instruction, which this branch guarantees.
				final ParsedDosage parsedDosage = parseDosageText(d);
				// Renewals are taken only when the text after the first "/" is numeric; otherwise
				// they are set to 0.
				if(StringUtils.isNotBlank(parsedDosage.rx) && StringUtils.isNumeric(parsedDosage.rx)) {
					prescription.setRx(Integer.parseInt(parsedDosage.rx));
				} else {
					prescription.setRx(0);
				}


				if(StringUtils.isNotBlank(parsedDosage.frequency)) {
					prescription.setFrequency(parsedDosage.frequency);
				} else {
					prescription.setFrequency("Voir posologie");
				}

				// A zero quantity or a zero-day duration is treated as absent and leaves the field
				// unset.
				if(dosage.quantity!=null && dosage.quantity.value!=0) {
					prescription.setQuantity(dosage.quantity.value);
				}
				if(dosage.duration!=null && dosage.durationDays!=0) {
					prescription.setTreatmentDuration(dosage.durationDays);
				}

				// Pieces are joined one per line with duplicates dropped. Sites are listed only
				// when there are several, because a single site already went into setSite.
				final JoinList list = new JoinList("").setTrim(false).setNoDuplicate(true);
				list.setSuffix("\n");
				list.add(dosage.text);
				list.add(dosage.additionnalInstructions);
				list.add(SqimHtmlFormatter.formatDuration(dosage.fromDate, null, dosage.duration));
				if(dosage.frequencies.size()>0) {
					list.addAll(dosage.frequencies);
				}
				if(dosage.sites.size()>1) {
					for(final XMyHumanSubstanceAdministrationSite site : dosage.sites) {
						list.add(site.description());
					}
				}

				posology = list.toString();
			} else {

				// Instructions are ordered by start date, with those that have no date placed
				// first.
				Collections.sort(dosages, new Comparator<Dosage>() {
					@Override
					public int compare(Dosage o1, Dosage o2) {
						if(o1.fromDate==o2.fromDate) {
							return 0;
						} else if(o1.fromDate==null) {
							return -1;
						} else if(o2.fromDate==null) {
							return 1;
						} else {
							return o1.fromDate.compareTo(o2.fromDate);
						}
					}
				});

				// Route, site and frequency differ per instruction, so the fields get neutral
				// values and the details go into the posology text.
				prescription.setRoute(XMyRouteOfAdministration.SO_NA);
				prescription.setSite(XMyHumanSubstanceAdministrationSite.SO_NA);
				prescription.setFrequency("Voir polosogie");

				// With several instructions, quantity and duration come from the dispense level
				// (expectedUseTime) instead of from one instruction.
				if(d.quantity!=null && d.quantity.value!=0) {
					prescription.setQuantity(d.quantity.value);
				}
				if(d.expectedUseTime!=null && d.expectedUseTime.value!=0) {
					prescription.setTreatmentDuration(d.expectedUseTime.value);
				}

				// Blocks are separated by a blank line, each headed by its position: "Instruction
				// 1", a blank line, then "Instruction 2", and so on after sorting.
				JoinList list = new JoinList("\n\n");

				int i = 0;
				for(final Dosage dosage : dosages) {
					i++;
					final JoinList list2 = new JoinList("\n");
					list2.add("Instruction "+i);
					list2.setPrefix("\t");
					list2.add(dosage.text);
					list2.add(dosage.additionnalInstructions);
					if(dosage.route!=null) {
						list2.add(dosage.route.name()+" - "+dosage.route.description());
					}
					list2.add(SqimHtmlFormatter.formatDuration(dosage.fromDate, null, dosage.duration));
					if(dosage.frequencies.size()>1) {
						list2.addAll(dosage.frequencies);
					}
					if(dosage.sites.size()>1) {
						for(final XMyHumanSubstanceAdministrationSite site : dosage.sites) {
							list2.add(site.description());
						}
					}

					list.add(list2.toString());
				}

				posology = list.toString();

				// Renewals are not parsed when there are several instructions.
				prescription.setRx(0);
			}
		}
		prescription.setPosology(posology);

		// The dates follow the same rule as in the summary conversion: the prescription date, then
		// one year later.
		final LocalDate startdate = LocalDate.fromTimeInMillisLOCAL(d.prescriptionDate);
		final LocalDate enddate = startdate.plusYear(1);
		prescription.setStartDate(startdate);
		prescription.setEndDate(enddate);

		String note = "";

		if(d.medication.ingredients!=null && d.medication.ingredients.size() > 0) {
			if(d.medication.ingredients.size() == 1) {
				note = d.medication.name;
			}
			final StringBuilder ingr = new StringBuilder(d.medication.ingredients.size()*50);
			for(final Ingredient i : d.medication.ingredients) {
				ingr.append("\n\tIngrédient "+SqimHtmlFormatter.formatCode(i.code))
				.append(", "+i.name)
				.append(" "+(i.quantity==null?"":i.quantity))
				.append((i.referenceProtocolId==null)?"":" "+i.referenceProtocolId);
			}

			note += ingr;
		}

		// TODO si un jour on arrive à extraire quantité/frequence/durée on vire ce code
		if(prescription.getQuantity()!=null && prescription.getTreatmentDuration()!=null) {
			if(StringUtils.isNotBlank(note)) {
				note += "\n";
			}
			note += "Durée "+prescription.getTreatmentDuration()+" jour(s)";
			prescription.setTreatmentDuration(null);
		}

		prescription.setNote(note);

		return prescription;
	}

	/**
	 * Fields start as empty strings so the token loops can append to them without null checks.
	 */
	private static class ParsedName {
		String commercial = "";
		String generic = "";
		String strength = "";
		String format = "";
	}
	/**
	 * Matches one digit; it is applied to the first character of a token to detect where the
	 * strength begins.
	 */
	private final static Pattern pat09 = Pattern.compile("[0-9]");

	/**
	 * True only for exactly one ingredient; a null or multi-ingredient list gives false.
	 */
	private static boolean isMagistralOfOneIngredient(DispenseDetails d) {
		if(d.medication.ingredients!=null && d.medication.ingredients.size()==1) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMagistralOfOneIngredient(DispenseSummary d) {
		if(d.drugIngredients!=null && d.drugIngredients.size()==1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits the name on spaces. Tokens before the first token starting with a digit form the
	 * commercial name; after that, digit-led tokens set the strength, with the last one winning,
	 * and the others form the format. Example "ABC 500MG COMPRIME" gives commercial "ABC",
	 * strength "500MG" and format "COMPRIME". An empty token stops either loop.
	 */
	private static ParsedName parseMedicationName(DispenseSummary d) {
		final ParsedName parsedName = new ParsedName();

		final String medicationName;
		final String medicationDescription;
		if(isMagistralOfOneIngredient(d)) {
			// With a single ingredient, its code text serves as the name and its ingredient name
			// as the description.
			medicationName  = d.drugIngredients.get(0).code.text;
			medicationDescription = d.drugIngredients.get(0).name;
		} else {
			medicationName  = d.drugName;
			medicationDescription = d.drugDescription;
		}

		String text = medicationName;
		if(StringUtils.isNotBlank(text)) {
			final String[] nameParts = StringUtils.split(text, ' ');

			int ii = 0;
			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0 || pat09.matcher(s.substring(0,1)).matches()) {
					break;
				}
				parsedName.commercial+=" "+s.trim();
			}

			parsedName.commercial = parsedName.commercial.trim();

			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0) {
					break;
				}
				if(pat09.matcher(s.substring(0,1)).matches()) {
					parsedName.strength = s.trim();
				} else {
					parsedName.format+=" "+s.trim();
				}
			}
			parsedName.format = parsedName.format.trim();
		}

		// The description supplies the generic name with the same digit rule. It fills the format
		// and strength only when the name gave no format; a blank description copies the
		// commercial name as the generic name.
		text = medicationDescription;
		if(StringUtils.isNotBlank(text)) {
			final String[] nameParts = StringUtils.split(text, ' ');

			int ii = 0;
			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0 || pat09.matcher(s.substring(0,1)).matches()) {
					break;
				}
				parsedName.generic+=" "+s;
			}

			parsedName.generic = parsedName.generic.trim();

			if(StringUtils.isBlank(parsedName.format)) {
				for(; ii < nameParts.length; ii++) {
					final String s = nameParts[ii];
					if(s.length()==0) {
						break;
					}
					if(pat09.matcher(s.substring(0,1)).matches()) {
						parsedName.strength = s;
					} else {
						parsedName.format+=" "+s;
					}
				}

				parsedName.format = StringUtils.trim(parsedName.format);
			}
		} else {
			parsedName.generic = parsedName.commercial;
		}

		return parsedName;
	}

	/**
	 * Same token rules as the summary version, reading the medication's name and description
	 * instead.
	 */
	private static ParsedName parseMedicationName(DispenseDetails d) {
		final ParsedName parsedName = new ParsedName();

		final String medicationName;
		final String medicationDescription;
		if(isMagistralOfOneIngredient(d)) {
			medicationName  = d.medication.ingredients.get(0).code.text;
			medicationDescription = d.medication.ingredients.get(0).name;
		} else {
			medicationName  = d.medication.name;
			medicationDescription = d.medication.description;
		}

		String text = medicationName;
		if(StringUtils.isNotBlank(text)) {
			final String[] nameParts = StringUtils.split(text, ' ');

			int ii = 0;
			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0 || pat09.matcher(s.substring(0,1)).matches()) {
					break;
				}
				parsedName.commercial+=" "+s.trim();
			}

			parsedName.commercial = parsedName.commercial.trim();

			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0) {
					break;
				}
				if(pat09.matcher(s.substring(0,1)).matches()) {
					parsedName.strength = s.trim();
				} else {
					parsedName.format+=" "+s.trim();
				}
			}
			parsedName.format = parsedName.format.trim();
		}

		text = medicationDescription;
		if(StringUtils.isNotBlank(text)) {
			final String[] nameParts = StringUtils.split(text, ' ');

			int ii = 0;
			for(; ii < nameParts.length; ii++) {
				final String s = nameParts[ii];
				if(s.length()==0 || pat09.matcher(s.substring(0,1)).matches()) {
					break;
				}
				parsedName.generic+=" "+s;
			}

			parsedName.generic = parsedName.generic.trim();

			if(StringUtils.isBlank(parsedName.format)) {
				for(; ii < nameParts.length; ii++) {
					final String s = nameParts[ii];
					if(s.length()==0) {
						break;
					}
					if(pat09.matcher(s.substring(0,1)).matches()) {
						parsedName.strength = s;
					} else {
						parsedName.format+=" "+s;
					}
				}

				parsedName.format = StringUtils.trim(parsedName.format);
			}
		} else {
			parsedName.generic = parsedName.commercial;
		}

		return parsedName;
	}

	/**
	 * Raw renewal text and a frequency code taken from one instruction's free text.
	 */
	private static class ParsedDosage {
		String rx;
		String frequency;
	}

	/**
	 * Joins the instruction text and the extra instructions with spaces. The part of the first
	 * ":::"-separated segment after its first "/" becomes the renewal text, so "Prendre 1
	 * comprimé/3" gives "3". The frequency comes from the tokens up to the first empty token,
	 * passed through getFrequency.
	 */
	private static ParsedDosage parseDosageText(DispenseDetails d) {
		if(d.dosageInstructions.size()!=1) {
			throw new RuntimeException("cant parse dosage if more or less than 1 dosage instructions");
		}

		final ParsedDosage parsedDosage = new ParsedDosage();
		final DosageInstruction di = d.dosageInstructions.get(0);
		final String text = (new JoinList(" ", di.text, di.additionnalInstructions)).setNoDuplicate(true).setTrim(true).toString();

		final String[] dosageInstructions = text.split(":::");
		if(dosageInstructions.length>0) {
			final String[] renew = dosageInstructions[0].split("/");
			if(renew.length>1) {
				parsedDosage.rx=renew[1];
			}
			// TODO Il est incapable de le parse ici, il faudrait des regexs.

			final String[] dosages = StringUtils.split(text, ' ');
			String freq = "";
			for(int k=0;k<dosages.length;k++) {
				final String s = dosages[k];
				if(s.length()==0) {
					break;
				}
				freq+=" "+s;
			}
			parsedDosage.frequency = getFrequency(freq);
		}

		return parsedDosage;
	}


	/**
	 * Maps free dosage text to a frequency code. The text is uppercased and French or English
	 * number words become digits; the checks below are then tried in order and the first match
	 * wins. Example: "prendre deux comprimés 2 fois par jour au besoin" gives "BID PRN".
	 */
	private static String getFrequency(String f) {
		f = f.toUpperCase();
		String s = "Voir posologie";

		String p = "";
		String h = "";

		// The as-needed and bedtime markers are found independently of the frequency and appended
		// at the end, so an unmatched text with "au besoin" yields "Voir posologie PRN".
		if(f.contains("BESOIN") || f.contains("NEEDED") || f.contains("PRN")) {
			p="PRN";
		}
		if(f.contains("COUCHER") || f.contains("BEDTIME")) {
			h="HS";
		}
		// Word boundaries keep digits inside longer words from being replaced, so "UNE" becomes
		// "1" but "AUCUNE" stays as it is.
		f = f.replaceAll("\\bUN\\b|\\bUNE\\b|\\bONE\\b", "1");
		f = f.replaceAll("\\bDEUX\\b|\\bTWO\\b", "2");
		f = f.replaceAll("\\bTROIS\\b|\\bTHREE\\b", "3");
		f = f.replaceAll("\\bQUATRE\\b|\\bFOUR\\b", "4");
		f = f.replaceAll("\\bCINQ\\b|\\bFIVE\\b", "5");
		f = f.replaceAll("\\bSIX\\b|\\bSIX\\b", "6");
		f = f.replaceAll("\\bSEPT\\b|\\bSEVEN\\b", "7");
		f = f.replaceAll("\\bHUIT\\b|\\bEIGHT\\b", "8");
		f = f.replaceAll("\\bNEUF\\b|\\bNINE\\b", "9");
		f = f.replaceAll("\\bDIX\\b|\\bTEN\\b", "10");
		f = f.replaceAll("\\bONZE\\b|\\bELEVEN\\b", "11");
		f = f.replaceAll("\\bDOUZE\\b|\\bTWELVE\\b", "12");


		// Order matters: the exact daily counts and "every 12 hours" are tested before the range
		// checks, and the ranges before single intervals. So "aux 4 à 6 heures" gives "q 4-6 H"
		// rather than "q 4 H".
		if(f.contains("1 FOIS PAR JOUR") || f.contains("ONCE A DAY")) {
			s = "ID";
		}else if(f.contains("2 FOIS PAR JOUR") || f.contains("TWICE A DAY")) {
			s = "BID";
		}else if(f.contains("AUX 12 HEURES") || f.contains("EVERY 12 HOURS")) {
			s = "q 12 H";
		}else if(f.contains("3 FOIS PAR JOUR") || f.contains("3 TIMES A DAY")) {
			s = "TID";
		}else if(f.contains("4 FOIS PAR JOUR") || f.contains("4 TIMES A DAY")) {
			s = "QID";
		}else if(f.contains("3") && f.contains("4") && (f.contains("HEURES") || f.contains("HOURS"))) {
			s = "q 3-4 H";
		}else if(f.contains("4") && f.contains("6") && (f.contains("HEURES") || f.contains("HOURS"))) {
			s = "q 4-6 H";
		}else if(f.contains("6") && f.contains("8") && (f.contains("HEURES") || f.contains("HOURS"))) {
			s = "q 6-8 H";
		}else if(f.contains("4 HEURES") || f.contains("4 HOURS")) {
			s = "q 4 H";
		}else if(f.contains("6 HEURES") || f.contains("6 HOURS") ) {
			s = "q 6 H";
		}else if(f.contains("8 HEURES") || f.contains("8 HOURS") ) {
			s = "q 8 H";
		}else if(f.contains("AVANT") && f.contains("REPAS") || (f.contains("BEFORE") && f.contains("MEAL"))) {
			s = "AC";
		}else if(f.contains("APRES") && f.contains("REPAS") || (f.contains("AFTER") && f.contains("MEAL"))) {
			s = "PC";
		}else if(f.contains("PAR JOUR") || (f.contains("PER DAY"))) {
			s = "ID";
		}

		if(p.length()>0) {
			if(s.length()>0) {
				s+=" "+p;
			} else {
				s=p;
			}
		}
		if(h.length()>0) {
			if(s.length()>0) {
				s+=" "+h;
			} else {
				s=h;
			}
		}
		return s;
	}

	public DispenseControllerCallback getCallback() {
		return this.callback;
	}
}
