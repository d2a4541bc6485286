/*
 * Fetches drug dispense records for one patient from the DSQ service and turns them into local
 * XPrescription objects. There are three operations: a date-range summary, a summary for one
 * prescription, and the details of one dispense. Each runs in a background Job and reports a
 * DsqCallback to the DispenseControllerCallback listener. Summary lists are built up page by page:
 * the first call runs the initial query, each later call fetches the next page with continueQuery
 * until the server's total is reached, and the full list so far is always reported. Dispense
 * details are cached by dispense id, and the static converters turn a summary or a detail into an
 * XPrescription by parsing medication names, looking up DIN data and building posology text.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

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
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.SqimHtmlFormatter;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XChangeDose;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Each public entry point owns one Job, created on first use and then reused. While that job is
 * running, a new request is answered at once with an "Opération en cours..." message and is not
 * queued.
 */
public class DispenseController extends QueryContinuationController
{
	private static final Logger logger = Logger.getLogger(DispenseController.class.getName());

	/**
	 * Holds a prescription id and context so that one job can be rescheduled for different
	 * prescriptions. It passes itself as the progress monitor, and it reads its fields only when a
	 * run starts.
	 */
	final class JobDsqContextNui extends Job
	{
		private NIU_PRESCRIPTION_DM niu;
		private String context;

		JobDsqContextNui(String name, NIU_PRESCRIPTION_DM niu, String context)
		{
			super(name);
			this.niu = niu;
			this.context = context;
		}

		@Override
		public void runWithException()
		{
			listSummaryForPrescription2(niu, context, this);
		}

		void setNiu(NIU_PRESCRIPTION_DM niu)
		{
			this.niu = niu;
		}
		
		void setContext(String context)
		{
			this.context = context;
		}

	}

	/**
	 * Reused for every detail request. getDetail sets the dispense id just before scheduling, and
	 * only when the job is not running.
	 */
	final class GetDetailJob extends Job
	{

		private String dispenseId;
		
		public void setDispenseId(String dispenseId)
		{
			this.dispenseId = dispenseId;
		}

		private GetDetailJob(String name)
		{
			super(name);
		}

		@Override
		protected void runWithException()
		{
			getDetail2(dispenseId, this);
		}

	}

	/* INPUTS */
	private boolean activeProfile = true;
	/**
	 * Default start of the date range. setActiveProfile restores it.
	 */
	private LocalDate start = LocalDate.from(1, 1, 2007);
	private LocalDate end = LocalDate.today();
	private boolean mostRecent = true;
	/**
	 * Not checked for null. It is passed to every signature check and server query, and it is used
	 * in the log messages.
	 */
	private final Integer idPatient;

	/**
	 * Page size passed to the date-range query and to every continuation query. The initial
	 * per-prescription query takes no limit.
	 */
	private int limit = 50;

	/* RESULT */
	private List<DispenseSummary> dispenses;
	/**
	 * Last page received for the date-range summary. Its originalTotalQuantity compared with
	 * dispenses.size() decides whether another continuation query is needed. It stays null after a
	 * failed initial query, so the next call retries that query.
	 */
	private QueryContinuationResult lastQCR;
	/**
	 * Only successful detail fetches are stored here, so a failed id is fetched again next time.
	 * ConcurrentHashMap rejects null keys, so a null dispense id makes get throw
	 * NullPointerException.
	 */
	private Map<String, DispenseDetails> dispenseIdMapDetail;

	private List<DispenseSummary> dispensesForPrescription;
	private QueryContinuationResult lastQCRForPrescription;
	/**
	 * The prescription the accumulated per-prescription list belongs to. A request for a different
	 * prescription discards that list and its last page.
	 */
	private NIU_PRESCRIPTION_DM lastQCRForPrescriptionNiuUsed;

	/* TIE */
	private final DispenseControllerCallback callback;
	private final GetCandidateController findCandidateController;
	private Job listSummaryJob;
	private GetDetailJob getDetailJob;
	private JobDsqContextNui listSummaryForPrescriptionJob;

	/**
	 * idPatient may be null. The callback and the candidate controller are required because every
	 * job reports through the first and fetches the NIU from the second.
	 */
	public DispenseController(Integer idPatient, DispenseControllerCallback callback, GetCandidateController findCandidateController)
	{
		if (callback == null)
		{
			throw new NullPointerException("callback");
		}
		if (findCandidateController == null)
		{
			throw new NullPointerException("findCandidateController");
		}
		this.idPatient = idPatient;
		this.callback = callback;
		this.findCandidateController = findCandidateController;
		this.dispenseIdMapDetail = new ConcurrentHashMap<String, DispenseDetails>();
	}

	/**
	 * Each call fetches at most one more page. The first call runs the initial query, and later
	 * calls continue it.
	 */
	public void listSummary() throws Exception
	{
		if (listSummaryJob == null)
		{
			// The job runs listSummary2 through the method reference.
			listSummaryJob = new Job("Sommaire des délivrances", this::listSummary2);
		}
		if (listSummaryJob.getState() == JobStatus.RUNNING)
		{
			// The DsqCallback argument order is result, message, exception. Here only the message
			// is set.
			callback.listSummary(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		}
		else
		{
			listSummaryJob.schedule();
		}
	}

	/**
	 * Worked example with limit 50 and a server total of 120. Call 1 stores 50 rows. Call 2 sees
	 * 120 > 50, continues, and reports 100 current and 20 remaining. Call 3 reaches 120. Call 4
	 * takes the last branch and reports the same 120 with 0 remaining, without contacting the
	 * server.
	 */
	public void listSummary2(final IProgressMonitor monitor)
	{
		// initial query
		if (dispenses == null)
		{
			DsqCallback<QueryContinuationResult> r = listSummary3(this.idPatient, this.start, this.end, this.mostRecent, monitor);
			this.lastQCR = r.result;
			if (r.result != null)
			{
				// Copied so that later pages are appended to a list this controller owns rather
				// than to the first page's result.
				dispenses = new ArrayList<DispenseSummary>(r.result.dispenses);
			}
			callback.listSummary(r);
		}
		else if (this.lastQCR != null && this.lastQCR.originalTotalQuantity > this.dispenses.size())
		{
			// continuation query
			DsqCallback<QueryContinuationResult> r = continueQuery(idPatient, this.lastQCR, this.limit, monitor);
			// On a failed continuation, lastQCR and the accumulated list are left unchanged, so
			// the next call retries the same continuation.
			if (r.result != null)
			{
				this.lastQCR = r.result;
				this.dispenses.addAll(r.result.dispenses);
				// Builds a cumulative view: the totals come from the original query, and the
				// current count is the size of the accumulated list. r2.dispenses is the live
				// accumulated list, so pages added later also appear in lists handed out before.
				QueryContinuationResult r2 = new QueryContinuationResult();
				r2.originalTotalQuantity = this.lastQCR.originalTotalQuantity;
				r2.dispenses = this.dispenses;
				r2.queryId = r.result.queryId;
				r2.resultTotalQuantity = r2.originalTotalQuantity;
				r2.resultCurrentQuantity = r2.dispenses.size();
				r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
				callback.listSummary(new DsqCallback<QueryContinuationResult>(r2));
			}
			else
			{
				callback.listSummary(r);
			}
		}
		else
		{
			// continuation query but nothing more left
			QueryContinuationResult r2 = new QueryContinuationResult();
			r2.originalTotalQuantity = this.lastQCR.originalTotalQuantity;
			r2.dispenses = this.dispenses;
			r2.queryId = this.lastQCR.queryId;
			r2.resultTotalQuantity = r2.originalTotalQuantity;
			r2.resultCurrentQuantity = r2.dispenses.size();
			r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
			callback.listSummary(new DsqCallback<QueryContinuationResult>(r2));
		}
	}

	/**
	 * Does one server round trip and never notifies the listener; the local named callback shadows
	 * the field. Errors become fields of the result. Connection failures get a localized message.
	 * StatusException and AbortException keep their own message. Interruption and cancellation
	 * leave both result and message null. Anything else also sets exception and is logged.
	 */
	private DsqCallback<QueryContinuationResult> listSummary3(Integer idPatient, LocalDate start, LocalDate end, boolean mostRecent, IProgressMonitor monitor)
	{
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try
		{
			// A reversed range returns only a message, without touching the server. done() is
			// called here and again in finally.
			if (end.before(start))
			{
				callback.message = "La date de début doit être avant la date de fin";
				if (monitor != null)
				{
					monitor.done();
				}
				return callback;
			}
			if (monitor != null)
			{
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT, 4);
			}
			XmlSignatureI signatureI = null;
			XmlSignatureI xmlSignatureI = null;
			// Signatures are gathered only when hasSignatures reports false. Otherwise both
			// signature arguments stay null for the accessor call.
			if (!dsq.hasSignatures(idPatient))
			{
				// Without stored signatures, only a Windows desktop can produce them. Other
				// platforms abort with the localized missing-signature message.
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop())
				{
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				dsq.checkIfActionWasCanceled(monitor);
				Alias alias = dsq.getAlias(monitor); // TODO comment peut on etre null?
				dsq.checkIfActionWasCanceled(monitor);
				// The NIU lookup gets a 1-unit sub-monitor of the 4-unit task, or null when there
				// is no monitor.
				String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
				dsq.checkIfActionWasCanceled(monitor);
				signatureI = dsq.getSignatureI(monitor, alias);
				dsq.checkIfActionWasCanceled(monitor);
				xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu); // TODO comment peut on etre null?
				dsq.checkIfActionWasCanceled(monitor);
				if (monitor != null)
				{
					monitor.worked(1);
				}
			}

			dsq.checkIfActionWasCanceled(monitor);

			if (monitor != null)
			{
				monitor.subTask("Recherche"); // TODO params
			}

			// Passes the paging limit, so the first page holds at most limit rows.
			ReturnObject r = dsqAccessor.getDrugDispensesSummary(signatureI, xmlSignatureI, start, end, mostRecent, idPatient, this.limit);
			if (r == null)
			{
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT.toLowerCase());
			}
			// The status is checked before the payload is read. If manageDsqStatus throws, result
			// stays null.
			dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();

			dsq.checkIfActionWasCanceled(monitor);
		}
		catch (CannotConnectToServerException e)
		{
			callback.message = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
		}
		catch (InterruptedException e)
		{
		}
		catch (StatusException | AbortException e)
		{
			callback.message = e.getMessage();
		}
		catch (CancelException e)
		{
		}
		catch (Exception e)
		{
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list dispense summary %s, %s, %s, %s", idPatient, start, end, mostRecent), e);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return callback;

	}

	/**
	 * Updates the reused job's prescription and context even when it is running. In that case the
	 * new pair only labels the "in progress" reply, because the running job has already read its
	 * fields.
	 */
	public void listSummaryForPrescription(NIU_PRESCRIPTION_DM niu, String context) throws Exception
	{
		if (listSummaryForPrescriptionJob == null)
		{
			listSummaryForPrescriptionJob = new JobDsqContextNui("Sommaire des délivrances d'une ordonnance", niu, context);
		}
		else
		{
			listSummaryForPrescriptionJob.setContext(context);
			listSummaryForPrescriptionJob.setNiu(niu);
		}
		if (listSummaryForPrescriptionJob.getState() == JobStatus.RUNNING)
		{
			callback.listSummaryForPrescription(niu, context, new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
		}
		else
		{
			listSummaryForPrescriptionJob.schedule();
		}
	}

	/**
	 * Follows the same three-branch paging as listSummary2, applied to the per-prescription state.
	 * A null prescription is reported as an exception result without a query. Comparison with the
	 * remembered prescription uses NIU_PRESCRIPTION_DM.equals.
	 */
	protected void listSummaryForPrescription2(NIU_PRESCRIPTION_DM niuPrescriptionDm, String context, final IProgressMonitor monitor)
	{
		if (niuPrescriptionDm == null)
		{
			callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(null, null, new NullPointerException("niu")));
			return;
		}
		if (!niuPrescriptionDm.equals(this.lastQCRForPrescriptionNiuUsed))
		{
			this.dispensesForPrescription = null;
			this.lastQCRForPrescription = null;
			this.lastQCRForPrescriptionNiuUsed = null;
		}
		// initial query
		if (dispensesForPrescription == null)
		{
			DsqCallback<QueryContinuationResult> r = listSummaryForPrescription3(niuPrescriptionDm, monitor);
			this.lastQCRForPrescription = r.result;
			// Recorded even when the query fails. Because the list stays null in that case, the
			// next call for the same prescription still reruns the initial query.
			this.lastQCRForPrescriptionNiuUsed = niuPrescriptionDm;
			if (r.result != null)
			{
				dispensesForPrescription = new ArrayList<DispenseSummary>(r.result.dispenses);
			}
			callback.listSummaryForPrescription(niuPrescriptionDm, context, r);
		}
		else if (this.lastQCRForPrescription != null && this.lastQCRForPrescription.originalTotalQuantity > this.dispensesForPrescription.size())
		{
			// continuation query
			DsqCallback<QueryContinuationResult> r = continueQuery(idPatient, this.lastQCRForPrescription, this.limit, monitor);
			if (r.result != null)
			{
				this.lastQCRForPrescription = r.result;
				this.dispensesForPrescription.addAll(r.result.dispenses);
				QueryContinuationResult r2 = new QueryContinuationResult();
				r2.originalTotalQuantity = this.lastQCRForPrescription.originalTotalQuantity;
				r2.dispenses = this.dispensesForPrescription;
				r2.queryId = r.result.queryId;
				r2.resultTotalQuantity = r2.originalTotalQuantity;
				r2.resultCurrentQuantity = r2.dispenses.size();
				r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
				callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(r2));
			}
			else
			{
				callback.listSummaryForPrescription(niuPrescriptionDm, context, r);
			}
		}
		else
		{
			// continuation query but nothing more left
			QueryContinuationResult r2 = new QueryContinuationResult();
			r2.originalTotalQuantity = this.lastQCRForPrescription.originalTotalQuantity;
			r2.dispenses = this.dispensesForPrescription;
			r2.queryId = this.lastQCRForPrescription.queryId;
			r2.resultTotalQuantity = r2.originalTotalQuantity;
			r2.resultCurrentQuantity = r2.dispenses.size();
			r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
			callback.listSummaryForPrescription(niuPrescriptionDm, context, new DsqCallback<QueryContinuationResult>(r2));
		}
	}

	/**
	 * Same signature and error handling as listSummary3, but with no date check and no page limit
	 * in the initial request.
	 */
	protected DsqCallback<QueryContinuationResult> listSummaryForPrescription3(NIU_PRESCRIPTION_DM niuPrescriptionDM, IProgressMonitor monitor)
	{
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<QueryContinuationResult>();
		try
		{
			if (monitor != null)
			{
				monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES, 4);
			}
			XmlSignatureI signatureI = null;
			XmlSignatureI xmlSignatureI = null;

			if (!dsq.hasSignatures(idPatient))
			{
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop())
				{
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				dsq.checkIfActionWasCanceled(monitor);
				Alias alias = dsq.getAlias(monitor);
				dsq.checkIfActionWasCanceled(monitor);
				String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
				dsq.checkIfActionWasCanceled(monitor);
				signatureI = dsq.getSignatureI(monitor, alias);
				dsq.checkIfActionWasCanceled(monitor);
				xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
				dsq.checkIfActionWasCanceled(monitor);
				if (monitor != null)
				{
					monitor.worked(1);
				}
			}

			dsq.checkIfActionWasCanceled(monitor);

			if (monitor != null)
			{
				monitor.subTask("Recherche"); // TODO params
			}

			ReturnObject r = dsqAccessor.getDrugPrescriptionDispensesSummary(signatureI, xmlSignatureI, niuPrescriptionDM, idPatient);
			if (r == null)
			{
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES.toLowerCase());
			}
			dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();

			dsq.checkIfActionWasCanceled(monitor);
		}
		catch (CannotConnectToServerException e)
		{
			callback.message = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
		}
		catch (InterruptedException e)
		{
		}
		catch (StatusException | AbortException e)
		{
			callback.message = e.getMessage();
		}
		catch (CancelException e)
		{
		}
		catch (Exception e)
		{
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list dispenses summary for prescription %s, %s", niuPrescriptionDM, idPatient), e);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return callback;
	}

	/**
	 * Resolved once, when the class is initialized. Used as the task name, and in lower case
	 * inside the "Erreur lors de l'..." abort message.
	 */
	private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT = Messages
			.getString("ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_DELIVRES_AU_PATIENT");

	private static final String OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES = Messages
			.getString("ListPatientPrescriptionDispensedAction.OBTENTION_DE_LA_LISTE_DES_DELIVRANCES_POUR_UNE_ORDONANCES");

	/**
	 * Unlike the list operations, the dispense id is replaced only when the job is idle. A running
	 * fetch therefore keeps its id, and the caller gets the "in progress" reply tagged with the id
	 * it asked for.
	 */
	public void getDetail(String dispenseId) throws Exception
	{

		if (getDetailJob == null)
		{
			getDetailJob = new GetDetailJob("Détail d'une délivrance");
		}
		if (getDetailJob.getState() == JobStatus.RUNNING)
		{
			callback.getDetail(dispenseId, new DsqCallback<DispenseDetails>(null, "Opération en cours...", null));
		}
		else
		{
			getDetailJob.setDispenseId(dispenseId);
			getDetailJob.schedule();
		}
	}

	/**
	 * A cache hit is reported at once without using the monitor. A miss fetches the detail and
	 * stores a non-null result before notifying the listener.
	 */
	public void getDetail2(String dispenseId, final IProgressMonitor monitor)
	{
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if (d == null)
		{
			DsqCallback<DispenseDetails> c = getDetail3(dispenseId, this.idPatient, monitor);
			if (c.result != null)
			{
				this.dispenseIdMapDetail.put(dispenseId, c.result);
			}
			callback.getDetail(dispenseId, c);
		}
		else
		{
			callback.getDetail(dispenseId, new DsqCallback<DispenseDetails>(d));
		}
	}

	/**
	 * Shares the detail cache with getDetail2 but reports through getDetailForImport. dId and idRx
	 * are passed through unchanged.
	 */
	protected void getDetailForBatch2(String dispenseId, String dId, String idRx, IProgressMonitor monitor)
	{
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if (d == null)
		{
			DsqCallback<DispenseDetails> c = getDetail3(dispenseId, this.idPatient, monitor);
			if (c.result != null)
			{
				this.dispenseIdMapDetail.put(dispenseId, c.result);
			}
			callback.getDetailForImport(dispenseId, dId, idRx, c);
		}
		else
		{
			callback.getDetailForImport(dispenseId, dId, idRx, new DsqCallback<DispenseDetails>(d));
		}
	}

	/**
	 * beginTask (3 units) runs before the try block, so the finally block's done() only covers
	 * failures after it. This method makes no cancellation checks between signature steps and
	 * records no worked units. The exception mapping is the same as for the list queries.
	 */
	protected DsqCallback<DispenseDetails> getDetail3(String dispenseNumber, Integer idPatient, final IProgressMonitor monitor)
	{
		DsqCallback<DispenseDetails> callback = new DsqCallback<DispenseDetails>();
		if (monitor != null)
		{
			monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
		}
		try
		{
			XmlSignatureI signatureI = null;
			XmlSignatureI xmlSignatureI = null;
			if (!dsq.hasSignatures(idPatient))
			{
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop())
				{
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				Alias alias = dsq.getAlias(monitor); // TODO comment peut on etre null?
				String niu = findCandidateController.getNiu(monitor == null ? null : monitor.subMonitor(1));
				signatureI = dsq.getSignatureI(monitor, alias);
				xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu); // TODO comment peut on etre null?
			}

			ReturnObject r = dsqAccessor.getDrugDispenseDetails(signatureI, xmlSignatureI, dispenseNumber, idPatient);
			if (r == null)
			{
				throw new AbortException("Erreur lors de l'" + OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
			}
			dsq.manageDsqStatus(r.getStatus());
			callback.result = (DispenseDetails) r.getObj();
		}
		catch (CannotConnectToServerException e)
		{
			callback.message = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
		}
		catch (InterruptedException e)
		{
		}
		catch (StatusException | AbortException e)
		{
			callback.message = e.getMessage();
		}
		catch (CancelException e)
		{
		}
		catch (Exception e)
		{
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, "Failed to get prescription dispense details dispenseNumber=" + dispenseNumber + ", patient=" + idPatient, e);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return callback;
	}

	private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages.getString("GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE");

	public LocalDate getStart()
	{
		return start;
	}

	/**
	 * Changing a query parameter discards the accumulated pages, so the next listSummary runs a
	 * new initial query. The per-prescription state and the detail cache are kept.
	 */
	public void setStart(LocalDate start)
	{
		this.start = start;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public LocalDate getEnd()
	{
		return end;
	}

	public void setEnd(LocalDate end)
	{
		this.end = end;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public boolean isMostRecent()
	{
		return mostRecent;
	}

	public void setMostRecent(boolean mostRecent)
	{
		this.mostRecent = mostRecent;
		this.dispenses = null;
		this.lastQCR = null;
	}

	public boolean getActiveProfile()
	{
		return activeProfile;
	}

	/**
	 * Also restores the default date range and mostRecent, so the next listSummary starts from the
	 * defaults.
	 */
	public void setActiveProfile(boolean activeProfile)
	{
		this.activeProfile = activeProfile;
		this.dispenses = null;
		this.lastQCR = null;
		this.start = LocalDate.from(1, 1, 2007);
		this.end = LocalDate.today();
		this.mostRecent = true;
	}

	/**
	 * Values gathered for one DosageInstruction while building the posology. durationDays is the
	 * instruction's duration converted to days.
	 */
	private static class Dosage
	{
		String text;
		String additionnalInstructions;
		XMyRouteOfAdministration route;
		List<XMyHumanSubstanceAdministrationSite> sites;
		List<String> frequencies;
		Quantity quantity;
		Duration duration;
		int durationDays;
		Long fromDate;
	}

	/**
	 * Runs in the caller's thread and only reads the cache. getDetail2 or getDetailForBatch2 must
	 * already have stored this id, otherwise a RuntimeException is thrown. The DIN lookup inside
	 * the conversion may still use the data accessors.
	 */
	public XPrescription convertDetail3Sync(String dispenseId)
	{
		DispenseDetails d = this.dispenseIdMapDetail.get(dispenseId);
		if (d == null)
		{
			throw new RuntimeException("Failed to convert dispense " + dispenseId + " to XPrescription because details is not in cache");
		}
		return convertDispenseDetailsToXPrescription(d);
	}

	/**
	 * Summaries that carry embedded details use the richer detail conversion. Otherwise the
	 * prescription is built from summary fields only. setToReprescribe is called twice; the later
	 * call wins, so the flag ends up true.
	 */
	public static XPrescription convertDispenseSummaryToXPrescription(DispenseSummary d)
	{
		if (d.dispenseDetails != null)
		{
			return DispenseController.convertDispenseDetailsToXPrescription(d.dispenseDetails);
		}
		XPrescription prescription = new XPrescription();
		prescription.setId(null);
		prescription.setDsqPrescriptionDispenseId(d.id);
		prescription.setDsqDMPrescriptionId(d.prescriptionId);
		prescription.setDsqDMPrescriptionVersion(d.prescriptionVersion);
		prescription.setToReprescribe(false);
		prescription.setNoSubstitution(false);
		prescription.setIsDeleted(false);
		prescription.setNoSubstitution(false);
		prescription.setToReprescribe(true);
		prescription.setEncounter(null);
		prescription.setAllergy(null);
		prescription.setDosageChange(XChangeDose.NO_INFO);
		prescription.setStopReason(null);
		prescription.setSeverity(null);
		prescription.setStopEncounter(null);
		prescription.setStopDate(null);
		ParsedName parseMedicationName = parseMedicationName(d);
		XDrugStrength drug = new XDrugStrength();
		drug.setGenericName(parseMedicationName.generic);
		drug.setCommercialName(parseMedicationName.commercial);
		drug.setDrugType(XDrugType.REGULAR);
		prescription.setStrength(drug);

		Code medicationCode;
		// For a single-ingredient drug, the ingredient's code is used instead of the drug form
		// code.
		if (isMagistralOfOneIngredient(d))
		{
			medicationCode = d.drugIngredients.get(0).code;
		}
		else
		{
			medicationCode = d.drugFormCode;
		}
		DIN din = null;
		if (medicationCode != null)
		{
			String code = medicationCode.code;
			// Only an all-integer code is treated as a DIN. It is stored on the prescription even
			// if the lookup fails, and a lookup failure is only logged at INFO.
			if (StringUtils.isAnInteger(code))
			{
				prescription.setDin(Integer.parseInt(code));
				try
				{
					IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
					din = rxDrugRef.getDinByDin(code);
				}
				catch (Exception e)
				{
					logger.log(Level.INFO, "Failed to get rxdrug information from din " + code, e);
				}
			}
			// Without a DIN record, non-blank code text replaces the parsed commercial name. With
			// a record, its names and DIN replace the parsed ones.
			if (din == null)
			{
				if (StringUtils.isNotBlank(medicationCode.text))
				{
					drug.setCommercialName(medicationCode.text);
				}
			}
			if (din != null)
			{
				drug.setCommercialName(din.commercialName);
				drug.setGenericName(din.genericName);
				drug.setDin(din.din);
			}
		}

		XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(parseMedicationName.format);
		prescription.setFormat(format);

		// In the summary the posology is a plain string, copied as is with no route, site, renewal
		// or frequency parsing.
		prescription.setPosology(d.dosageInstructions);
		LocalDate startdate = LocalDate.fromTimeInMillisLOCAL(d.prescriptionDate);
		// The end date is always one year after the prescription date.
		LocalDate enddate = startdate.plusYear(1);
		prescription.setStartDate(startdate);
		prescription.setEndDate(enddate);

		// A single ingredient starts the note with the drug name. Each ingredient then adds a line
		// such as "\n\tIngrédient <formatted code>, <name> <quantity>", with "
		// <referenceProtocolId>" appended when present.
		String note = "";
		if (d.drugIngredients != null && d.drugIngredients.size() > 0)
		{
			if (d.drugIngredients.size() == 1)
			{
				note = d.drugName;
			}
			StringBuilder ingr = new StringBuilder(d.drugIngredients.size() * 50);
			for (Ingredient i : d.drugIngredients)
			{
				ingr.append("\n\tIngrédient " + SqimHtmlFormatter.formatCode(i.code)).append(", ").append(i.name)
						.append(" " + (i.quantity == null ? "" : i.quantity)).append((i.referenceProtocolId == null ? "" : " " + i.referenceProtocolId));
			}
			note += ingr;
		}
		// When both quantity and treatment duration are set, the duration moves into the note. For
		// example, quantity 30 with duration 14 appends "Durée 14 jour(s)" and clears the field.
		if (prescription.getQuantity() != null && prescription.getTreatmentDuration() != null)
		{
			if (StringUtils.isNotBlank(note))
			{
				note += "\n";
			}
			note += "Durée " + prescription.getTreatmentDuration() + " jour(s)";
			prescription.setTreatmentDuration(null);
		}
		prescription.setNote(note);
		return prescription;
	}

	/**
	 * Builds the prescription from full dispense details: parsed name and strength, optional DIN
	 * enrichment, the form code, posology from the structured dosage instructions, dates, and an
	 * ingredient note. Unsupported duration units, an empty instruction list and mismatched
	 * max-dose lists all throw out of this method.
	 */
	public static XPrescription convertDispenseDetailsToXPrescription(DispenseDetails d)
	{
		XPrescription prescription = new XPrescription();
		prescription.setId(null);
		prescription.setDsqPrescriptionDispenseId(d.id);
		prescription.setDsqDMPrescriptionId(d.prescriptionId);
		prescription.setDsqDMPrescriptionVersion(d.prescriptionVersion);
		prescription.setToReprescribe(false);
		prescription.setNoSubstitution(false);
		prescription.setIsDeleted(false);
		prescription.setNoSubstitution(false);
		prescription.setToReprescribe(true);
		prescription.setEncounter(null);
		prescription.setAllergy(null);
		prescription.setDosageChange(XChangeDose.NO_INFO);
		prescription.setStopReason(null);
		prescription.setSeverity(null);
		prescription.setStopEncounter(null);
		prescription.setStopDate(null);
		prescription.noteDsq = null;

		ParsedName parseMedicationName = parseMedicationName(d);
		XDrugStrength drug = new XDrugStrength();
		drug.setGenericName(parseMedicationName.generic);
		drug.setCommercialName(parseMedicationName.commercial);
		drug.setDrugType(XDrugType.REGULAR);
		// Strength is set only when the parsed name produced one, so the XDrugStrength default is
		// kept otherwise.
		if (StringUtils.isNotBlank(parseMedicationName.strength))
		{
			drug.setStrength(parseMedicationName.strength);
		}
		prescription.setStrength(drug);

		Code medicationCode;
		if (isMagistralOfOneIngredient(d))
		{
			medicationCode = d.medication.ingredients.get(0).code;
		}
		else
		{
			medicationCode = d.medication.code;
		}
		DIN din = null;
		if (medicationCode != null)
		{
			String code = medicationCode.code;
			if (StringUtils.isAnInteger(code))
			{
				// Any failure in the DIN or AHFS lookup is logged at INFO. The drug then keeps its
				// parsed names and REGULAR type, and no DIN is set on the prescription here.
				try
				{
					IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
					din = rxDrugRef.getDinByDin(code);

					if (din != null)
					{
						Set<String> ahfsSet = rxDrugRef.getAhfsFromDin(din.din);
						if (ahfsSet != null)
						{
							for (String ss : ahfsSet)
							{
								// Any AHFS class equal to the literal "28:08.08" switches the drug
								// type to NARCOTIC.
								if ("28:08.08".equals(ss))
								{
									drug.drugType = XDrugType.NARCOTIC;
								}
							}
						}

						// Inside this block din is non-null, so the DIN record's names, set just
						// below, replace this code text.
						if (StringUtils.isNotBlank(medicationCode.text))
						{
							drug.setCommercialName(medicationCode.text);
						}
						if (din != null)
						{
							drug.setCommercialName(din.commercialName);
							drug.setGenericName(din.genericName);
							drug.setDin(din.din);
						}
					}
				}
				catch (Exception e)
				{
					logger.log(Level.INFO, "Failed to get rxdrug information from din " + code, e);
				}
			}
		}

		// A structured form code takes priority. The form token parsed from the name is used only
		// when no form code exists.
		Code formCode = d.medication.formCode;
		if (formCode != null)
		{
			XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(formCode.code);
			prescription.setFormat(format);
		}
		else
		{
			XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm(parseMedicationName.format);
			prescription.setFormat(format);
		}

		String posology = "";
		// With null instructions the posology stays empty, and route, site, renewals and frequency
		// are not set.
		if (d.dosageInstructions != null)
		{
			List<Dosage> dosages = new ArrayList<Dosage>();
			for (DosageInstruction di : d.dosageInstructions)
			{
				Dosage dosage = new Dosage();
				dosage.route = XMyRouteOfAdministration.getRoute(di.routeCode == null ? null : di.routeCode.code);
				// Unknown or missing route codes map to SO_NA, so later code can call route.name()
				// without a null check.
				dosage.route = dosage.route == null ? XMyRouteOfAdministration.SO_NA : dosage.route;
				dosage.text = di.text;
				dosage.additionnalInstructions = di.additionnalInstructions;
				// Every dosage gets the same quantity, taken from the dispense as a whole.
				if (d.quantity != null)
				{
					dosage.quantity = d.quantity;
				}
				if (di.duration != null)
				{
					// intValue truncates, so 1.5 weeks becomes 1, then 7 days. Units convert as
					// d/day ×1, a/year ×365, w/wk/week ×7 and m/mo/month ×31. For example, 3 "mo"
					// gives 93 days.
					int duration = di.duration.value.intValue();
					if ("d".equalsIgnoreCase(di.duration.unit) || "day".equalsIgnoreCase(di.duration.unit))
					{
						// nothing(day) is default
					}
					else if ("a".equalsIgnoreCase(di.duration.unit) || "year".equalsIgnoreCase(di.duration.unit))
					{
						duration *= 365;
					}
					else if ("w".equalsIgnoreCase(di.duration.unit) || "wk".equalsIgnoreCase(di.duration.unit) || "week".equalsIgnoreCase(di.duration.unit))
					{
						duration *= 7;
					}
					else if ("m".equalsIgnoreCase(di.duration.unit) || "mo".equalsIgnoreCase(di.duration.unit) || "month".equalsIgnoreCase(di.duration.unit))
					{
						duration *= 31;
					}
					else
					{
						// Any other unit, including a null unit, aborts the whole conversion with
						// this RuntimeException.
						throw new RuntimeException("unsupporded duration unit " + di.duration.unit);
					}
					dosage.duration = di.duration;
					dosage.durationDays = duration;
				}
				dosage.fromDate = di.fromDate;
				dosage.sites = new ArrayList<XMyHumanSubstanceAdministrationSite>();
				if (di.approachSiteCodes != null)
				{
					for (Code site : di.approachSiteCodes)
					{
						dosage.sites.add(XMyHumanSubstanceAdministrationSite.getSite(site.code));
					}
				}
				dosage.frequencies = new ArrayList<String>();
				if (di.maxDoseNumerators != null)
				{
					// Numerators and denominators are paired by index. The denominator list must
					// be at least as long, or get(i) throws IndexOutOfBoundsException.
					for (int i = 0; i < di.maxDoseNumerators.size(); i++)
					{
						ValueWithUnit num = di.maxDoseNumerators.get(i);
						ValueWithUnit den = di.maxDoseDenominators.get(i);
						dosage.frequencies.add("Dose maximale: " + num + " / " + den);
					}
				}
				dosages.add(dosage);
			}
			// Reached when the instruction list exists but is empty.
			if (dosages.size() == 0)
			{
				throw new RuntimeException("no dosages");
			}
			else if (dosages.size() == 1)
			{
				Dosage dosage = dosages.get(0);
				prescription.setRoute(dosage.route);
				if (dosage.sites.size() == 1)
				{
					prescription.setSite(dosage.sites.get(0));
				}
				else
				{
					prescription.setSite(XMyHumanSubstanceAdministrationSite.SO_NA);
				}
				// TODO: if nonemtpy string but cannot be converted to int, send the rest in posology
				ParsedDosage parsedDosage = parseDosageText(d);
				// Renewals are set only from a numeric token. For example, "1 CO PAR JOUR
				// /2:::..." gives rx "2" and so 2 renewals; otherwise the count is 0.
				if (StringUtils.isNotBlank(parsedDosage.rx) && StringUtils.isNumeric(parsedDosage.rx))
				{
					prescription.setRx(Integer.parseInt(parsedDosage.rx));
				}
				else
				{
					prescription.setRx(0);
				}
				if (StringUtils.isNotBlank(parsedDosage.frequency))
				{
					prescription.setFrequency(parsedDosage.frequency);
				}
				else
				{
					prescription.setFrequency("Voir posologie");
				}
				if (dosage.quantity != null && dosage.quantity.value.intValue() != 0)
				{
					prescription.setQuantity(dosage.quantity.value.intValue());
				}
				if (dosage.duration != null && dosage.durationDays != 0)
				{
					prescription.setTreatmentDuration(dosage.durationDays);
				}
				// Builds the posology from the text, the extra instructions, the formatted
				// duration, the max-dose lines and, when there is more than one site, each site's
				// description. JoinList is set to an empty separator, a newline suffix and
				// duplicate removal.
				JoinList list = new JoinList("").setTrim(false).setNoDuplicate(true);
				list.setSuffix("\n");
				list.add(dosage.text);
				list.add(dosage.additionnalInstructions);
				list.add(SqimHtmlFormatter.formatDuration(dosage.fromDate, null, dosage.duration));
				if (dosage.frequencies.size() > 0)
				{
					list.addAll(dosage.frequencies);
				}
				if (dosage.sites.size() > 1)
				{
					for (XMyHumanSubstanceAdministrationSite site : dosage.sites)
					{
						list.add(site.description());
					}
				}
				posology = list.toString();
			}
			else
			{
				// Sorts by start date ascending with null dates first. For example, dates [null,
				// 5, 3] become [null, 3, 5].
				Collections.sort(dosages, new Comparator<Dosage>()
				{
					public int compare(Dosage o1, Dosage o2)
					{
						// The reference comparison catches the case where both dates are null.
						// Equal values held in separate Long objects fall through to compareTo,
						// which also returns 0.
						if (o1.fromDate == o2.fromDate)
						{
							return 0;
						}
						if (o1.fromDate == null)
						{
							return -1;
						}
						if (o2.fromDate == null)
						{
							return 1;
						}
						return o1.fromDate.compareTo(o2.fromDate);
					}
				});
				prescription.setRoute(XMyRouteOfAdministration.SO_NA);
				prescription.setSite(XMyHumanSubstanceAdministrationSite.SO_NA);
				prescription.setFrequency("Voir polosogie");
				if (d.quantity != null && d.quantity.value.intValue() != 0)
				{
					prescription.setQuantity(d.quantity.value.intValue());
				}
				// The expected use time is taken as a raw integer without any unit conversion,
				// unlike the per-instruction durations.
				if (d.expectedUseTime != null && d.expectedUseTime.value.intValue() != 0)
				{
					prescription.setTreatmentDuration(d.expectedUseTime.value.intValue());
				}
				// Blocks are separated by a blank line. Each block starts with "Instruction n" and
				// its lines are prefixed with a tab.
				JoinList list = new JoinList("\n\n");
				int i = 0;
				for (Dosage dosage : dosages)
				{
					i++;
					JoinList list2 = new JoinList("\n");
					list2.add("Instruction " + i);
					list2.setPrefix("\t");
					list2.add(dosage.text);
					list2.add(dosage.additionnalInstructions);
					if (dosage.route != null)
					{
						list2.add(dosage.route.name() + " - " + dosage.route.description());
					}
					list2.add(SqimHtmlFormatter.formatDuration(dosage.fromDate, null, dosage.duration));
					if (dosage.frequencies.size() > 0)
					{
						list2.addAll(dosage.frequencies);
					}
					if (dosage.sites.size() > 1)
					{
						for (XMyHumanSubstanceAdministrationSite site : dosage.sites)
						{
							list2.add(site.description());
						}
					}
					list.add(list2.toString());
				}
				posology = list.toString();
				prescription.setRx(0);
			}

		}
		prescription.setPosology(posology);
		LocalDate startdate = LocalDate.fromTimeInMillisLOCAL(d.prescriptionDate);
		LocalDate enddate = startdate.plusYear(1);
		prescription.setStartDate(startdate);
		prescription.setEndDate(enddate);

		String note = "";
		// Reads the ingredients from medication, so d.medication must be non-null here, as it must
		// for the name parsing above.
		if (d.medication.ingredients != null && d.medication.ingredients.size() > 0)
		{
			if (d.medication.ingredients.size() == 1)
			{
				note = d.medication.name;
			}
			StringBuilder ingr = new StringBuilder(d.medication.ingredients.size() * 50);
			for (Ingredient i : d.medication.ingredients)
			{
				ingr.append("\n\tIngrédient " + SqimHtmlFormatter.formatCode(i.code)).append(", ").append(i.name)
						.append(" " + (i.quantity == null ? "" : i.quantity)).append((i.referenceProtocolId == null ? "" : " " + i.referenceProtocolId));
			}
			note += ingr;
		}
		if (prescription.getQuantity() != null && prescription.getTreatmentDuration() != null)
		{
			if (StringUtils.isNotBlank(note))
			{
				note += "\n";
			}
			note += "Durée " + prescription.getTreatmentDuration() + " jour(s)";
			prescription.setTreatmentDuration(null);
		}
		prescription.setNote(note);
		return prescription;
	}

	/**
	 * The instance initializer sets every part to an empty string, so the += appends never produce
	 * "null" text and callers never see null.
	 */
	private static class ParsedName
	{
		String commercial, generic, strength, format;
		{
			commercial = generic = strength = format = "";
		}
	}

	/**
	 * Matches a single digit. It is applied to a token's first character to detect strength
	 * tokens.
	 */
	private static final Pattern pat09 = Pattern.compile("[0-9]");

	/**
	 * True only for exactly one ingredient. Those drugs are named and coded from that ingredient
	 * instead of the medication itself.
	 */
	private static boolean isMagistralOfOneIngredient(DispenseDetails d)
	{
		return d.medication.ingredients != null && d.medication.ingredients.size() == 1;
	}

	private static boolean isMagistralOfOneIngredient(DispenseSummary d)
	{
		return d.drugIngredients != null && d.drugIngredients.size() == 1;
	}

	/**
	 * Splits the name on spaces. The leading tokens up to the first one starting with a digit form
	 * the commercial name. After that, tokens starting with a digit set strength (the last one
	 * wins) and all other tokens join the format. In the description, the leading non-digit tokens
	 * form the generic name; the rest fill strength and format only if the name gave no format. An
	 * empty token ends a scan. A blank description makes generic equal to commercial.
	 */
	private static ParsedName parseMedicationName(DispenseSummary d)
	{
		ParsedName parsedName = new ParsedName();
		String medicationName, medicationDescription;

		if (isMagistralOfOneIngredient(d))
		{
			// For a single ingredient, the ingredient's code text stands in for the name and its
			// name stands in for the description.
			medicationName = d.drugIngredients.get(0).code.text;
			medicationDescription = d.drugIngredients.get(0).name;
		}
		else
		{
			medicationName = d.drugName;
			medicationDescription = d.drugDescription;
		}

		String text = medicationName;
		int ii;
		if (StringUtils.isNotBlank(text))
		{
			String[] nameParts = StringUtils.split(text, ' ');
			for (ii = 0; ii < nameParts.length; ++ii)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					break;
				}
				parsedName.commercial += " " + s.trim();
			}
			parsedName.commercial = parsedName.commercial.trim();
			while (ii < nameParts.length)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					parsedName.strength = s.trim();
				}
				else
				{
					parsedName.format += " " + s.trim();
				}
				++ii;
			}
			parsedName.format = parsedName.format.trim();
		}
		text = medicationDescription;
		if (StringUtils.isNotBlank(text))
		{
			String[] nameParts = StringUtils.split(text, ' ');
			for (ii = 0; ii < nameParts.length; ++ii)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					break;
				}
				parsedName.generic += " " + s;
			}
			parsedName.generic = parsedName.generic.trim();
			if (StringUtils.isBlank(parsedName.format))
			{
				// Example: name "ALPHA" and description "BETA 10 MG ORAL" give commercial "ALPHA",
				// generic "BETA", strength "10" and format "MG ORAL".
				while (ii < nameParts.length)
				{
					String s = nameParts[ii];
					if (s.length() == 0)
					{
						break;
					}
					if (pat09.matcher(s.substring(0, 1)).matches())
					{
						parsedName.strength = s;
					}
					else
					{
						parsedName.format += " " + s;
					}
					++ii;
				}
				parsedName.format = StringUtils.trim(parsedName.format);
			}
		}
		else
		{
			parsedName.generic = parsedName.commercial;
		}
		return parsedName;
	}

	/**
	 * Applies the same token rules as the summary overload, reading the name and description from
	 * the medication or from its single ingredient.
	 */
	private static ParsedName parseMedicationName(DispenseDetails d)
	{
		ParsedName parsedName = new ParsedName();
		String medicationName, medicationDescription;

		if (isMagistralOfOneIngredient(d))
		{
			medicationName = d.medication.ingredients.get(0).code.text;
			medicationDescription = d.medication.ingredients.get(0).name;
		}
		else
		{
			medicationName = d.medication.name;
			medicationDescription = d.medication.description;
		}

		String text = medicationName;
		int ii;
		if (StringUtils.isNotBlank(text))
		{
			String[] nameParts = StringUtils.split(text, ' ');
			for (ii = 0; ii < nameParts.length; ++ii)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					break;
				}
				parsedName.commercial += " " + s.trim();
			}
			parsedName.commercial = parsedName.commercial.trim();
			while (ii < nameParts.length)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					parsedName.strength = s.trim();
				}
				else
				{
					parsedName.format += " " + s.trim();
				}
				++ii;
			}
			parsedName.format = parsedName.format.trim();
		}
		text = medicationDescription;
		if (StringUtils.isNotBlank(text))
		{
			String[] nameParts = StringUtils.split(text, ' ');
			for (ii = 0; ii < nameParts.length; ++ii)
			{
				String s = nameParts[ii];
				if (s.length() == 0)
				{
					break;
				}
				if (pat09.matcher(s.substring(0, 1)).matches())
				{
					break;
				}
				parsedName.generic += " " + s;
			}
			parsedName.generic = parsedName.generic.trim();
			if (StringUtils.isBlank(parsedName.format))
			{
				while (ii < nameParts.length)
				{
					String s = nameParts[ii];
					if (s.length() == 0)
					{
						break;
					}
					if (pat09.matcher(s.substring(0, 1)).matches())
					{
						parsedName.strength = s;
					}
					else
					{
						parsedName.format += " " + s;
					}
					++ii;
				}
				parsedName.format = StringUtils.trim(parsedName.format);
			}
		}
		else
		{
			parsedName.generic = parsedName.commercial;
		}
		return parsedName;
	}

	/**
	 * Both fields stay null when nothing is found. Callers test them with isNotBlank before use.
	 */
	private static class ParsedDosage
	{
		String rx, frequency;
	}

	private static ParsedDosage parseDosageText(DispenseSummary d)
	{
		ParsedDosage parsedDosage = new ParsedDosage();
		if (StringUtils.isNotBlank(d.dosageInstructions))
		{

		}
		return parsedDosage;
	}

	/**
	 * Callers must pass exactly one instruction. The text and the extra instructions are joined
	 * with a space, trimmed, and duplicates are removed before parsing.
	 */
	private static ParsedDosage parseDosageText(DispenseDetails d)
	{
		if (d.dosageInstructions.size() != 1)
		{
			throw new RuntimeException("cant parse dosage if more or less than 1 dosage instructions");
		}
		ParsedDosage parsedDosage = new ParsedDosage();

		DosageInstruction di = d.dosageInstructions.get(0);
		String text = new JoinList(" ", di.text, di.additionnalInstructions).setNoDuplicate(true).setTrim(true).toString();
		// the renewal count is read after the first '/' of the first ":::" segment
		String[] dosageInstructions = text.split(":::");
		// The array is empty only when the text consists solely of ":::" separators, because split
		// drops trailing empty strings.
		if (dosageInstructions.length > 0)
		{
			// The renewal count is the piece after the first "/" of the first segment, taken as is
			// with no trimming.
			String[] renew = dosageInstructions[0].split("/");
			if (renew.length > 1)
			{
				parsedDosage.rx = renew[1];
			}
			String freq = "";
			// The frequency is read from the whole joined text, not only the first segment, up to
			// the first empty token.
			String[] dosages = StringUtils.split(text, ' ');

			for (int k = 0; k < dosages.length; ++k)
			{
				String s = dosages[k];
				if (s.length() == 0)
				{
					break;
				}
				freq += " " + s;
			}
			parsedDosage.frequency = getFrequency(freq);
		}
		return parsedDosage;
	}

	/**
	 * Works on upper case. It records PRN and bedtime (HS) flags, turns French and English number
	 * words from one to twelve into digits, and takes the first matching pattern in a fixed order.
	 * Range checks such as 4 and 6 HEURES come before single intervals. For example, "1 co aux 4 à
	 * 6 heures au besoin" gives "q 4-6 H PRN".
	 */
	private static String getFrequency(String f)
	{
		f = f.toUpperCase();
		String s = "Voir posologie", p = "", h = "";
		if (f.contains("BESOIN") || f.contains("NEEDED") || f.contains("PRN"))
		{
			p = "PRN";
		}
		if (f.contains("COUCHER") || f.contains("BEDTIME"))
		{
			h = "HS";
		}
		// The \b boundaries stop a number word from matching inside a longer word, so only whole
		// words become digits.
		f = f.replaceAll("\\bUN\\b|\\bUNE\\b|\\bONE\\b", "1").replaceAll("\\bDEUX\\b|\\bTWO\\b", "2").replaceAll("\\bTROIS\\b|\\bTHREE\\b", "3")
				.replaceAll("\\bQUATRE\\b|\\bFOUR\\b", "4").replaceAll("\\bCINQ\\b|\\bFIVE\\b", "5").replaceAll("\\bSIX\\b|\\bSIX\\b", "6")
				.replaceAll("\\bSEPT\\b|\\bSEVEN\\b", "7").replaceAll("\\bHUIT\\b|\\bEIGHT\\b", "8").replaceAll("\\bNEUF\\b|\\bNINE\\b", "9")
				.replaceAll("\\bDIX\\b|\\bTEN\\b", "10").replaceAll("\\bONZE\\b|\\bELEVEN\\b", "11").replaceAll("\\bDOUZE\\b|\\bTWELVE\\b", "12");
		if (f.contains("1 FOIS PAR JOUR") || f.contains("ONCE A DAY"))
		{
			s = "ID";
		}
		else if (f.contains("2 FOIS PAR JOUR") || f.contains("TWICE A DAY"))
		{
			s = "BID";
		}
		else if (f.contains("AUX 12 HEURES") || f.contains("EVERY 12 HOURS"))
		{
			s = "q 12 H";
		}
		else if (f.contains("3 FOIS PAR JOUR") || f.contains("3 TIMES A DAY"))
		{
			s = "TID";
		}
		else if (f.contains("4 FOIS PAR JOUR") || f.contains("4 TIMES A DAY"))
		{
			s = "QID";
		}
		else if (f.contains("3") && f.contains("4") && (f.contains("HEURES") || f.contains("HOURS")))
		{
			s = "q 3-4 H";
		}
		else if (f.contains("4") && f.contains("6") && (f.contains("HEURES") || f.contains("HOURS")))
		{
			s = "q 4-6 H";
		}
		else if (f.contains("6") && f.contains("8") && (f.contains("HEURES") || f.contains("HOURS")))
		{
			s = "q 6-8 H";
		}
		else if (f.contains("4 HEURES") || f.contains("4 HOURS"))
		{
			s = "q 4 H";
		}
		else if (f.contains("6 HEURES") || f.contains("6 HOURS"))
		{
			s = "q 6 H";
		}
		else if (f.contains("8 HEURES") || f.contains("8 HOURS"))
		{
			s = "q 8 H";
		}
		else if ((f.contains("AVANT") && f.contains("REPAS") || f.contains("BEFORE") && f.contains("MEAL")))
		{
			s = "AC";
		}
		else if ((f.contains("APRES") && f.contains("REPAS") || f.contains("AFTER") && f.contains("MEAL")))
		{
			s = "PC";
		}
		else if (f.contains("PAR JOUR") || f.contains("PER DAY"))
		{
			s = "ID";
		}
		// The default "Voir posologie" is never empty, so the flags are always appended. For
		// example, an unmatched "au coucher" gives "Voir posologie HS".
		if (p.length() > 0)
		{
			if (s.length() > 0)
			{
				s += " " + p;
			}
			else
			{
				s = p;
			}
		}
		if (h.length() > 0)
		{
			if (s.length() > 0)
			{
				s += " " + h;
			}
			else
			{
				s = h;
			}
		}
		return s;
	}

	public DispenseControllerCallback getCallback()
	{
		return callback;
	}

}
