/*
 * Fetches one lab report for the current patient image from the DSQ service on a background
 * Eclipse job and hands the outcome to a callback, caching the first report obtained. Callers
 * first call setXImage, which clears the cache and takes the request id and report type from the
 * image's DSQ value. Then get schedules the shared job, which runs get2. get2 returns the cached
 * report or calls get3, which gathers signatures and a candidate when needed and queries the
 * accessor. clearCount works as a generation counter, so a report fetched across a clear is
 * delivered but not cached.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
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
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.MySubProgressMonitor;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GetLaboReportController {
	private static final Logger logger = Logger.getLogger(GetLaboReportController.class.getName());
	/**
	 * The cached report is set only by get2, when the fetch succeeded without an intervening
	 * clear, and it is reset by clear.
	 */
	private LaboReport result;
	private BaseDSQAction dsq;
	private IPatient patient;
	private XPatientImage patientImage;
	private final GetLaboReportControllerCallback callback;
	private Id idRequest;
	private Code reportType;
	private Job get;
	/**
	 * This passes the host address from get to the job thread, and volatile makes the value
	 * written before schedule visible to run.
	 */
	private volatile String jobHostAddr;
	/**
	 * clear increments this, and get2 compares it before and after a fetch to tell whether the
	 * result is stale.
	 */
	private volatile int clearCount;
	private static final String OBTENTION_DU_RAPPORT = "Obtention du rapport";
	private FindCandidateAction findCandidateAction;
	/**
	 * Either built from patient data in setXImage or get3, or returned by findCandidateAction in
	 * get3.
	 */
	private Candidate candidate;

	public GetLaboReportController(GetLaboReportControllerCallback callback, BaseDSQAction dsq,
			FindCandidateAction findCandidateAction) {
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

	public void get(final String hostAddr) {
		// The job is created lazily once, and each later get reschedules that same instance.
		if (get == null) {
			get = new Job(OBTENTION_DU_RAPPORT) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					GetLaboReportController.this.get2(monitor, GetLaboReportController.this.jobHostAddr);
					return Status.OK_STATUS;
				}
			};
		}
		// While the job runs, the caller gets an immediate callback built with the in-progress
		// text and no report, and the new host address is not stored.
		if (get.getState() == Job.RUNNING) {
			this.callback.getLabo(new DsqCallback<>(null, "Opération en cours...", null), hostAddr);
		} else {
			jobHostAddr = hostAddr;
			get.schedule();
		}
	}

	/**
	 * Example: count is captured as 3, and a setXImage during the fetch makes clearCount 4. The
	 * report still reaches the callback but is not kept in result.
	 */
	public void get2(IProgressMonitor monitor, String hostAddr) {
		if (result == null) {
			int count = clearCount;
			DsqCallback<LaboReport> r = get3(monitor);
			if (r.result != null && count == clearCount)
				result = r.result;
			callback.getLabo(r, hostAddr);
		} else {
			callback.getLabo(new DsqCallback<>(result), hostAddr);
		}
	}

	/**
	 * Takes two units of work: one is spent inside the candidate search through the sub-monitor,
	 * and the other is spent by worked(1). A null monitor skips all progress reporting.
	 */
	private DsqCallback<LaboReport> get3(IProgressMonitor monitor) {
		DsqCallback<LaboReport> callback = new DsqCallback<>();
		try {
			if (monitor != null)
				monitor.beginTask(OBTENTION_DU_RAPPORT, 2);
			Alias alias = null;
			String niu = null;
			XmlSignatureI signatureI = null;
			Signature signatureNiu = null;
			// Without stored signatures, the code needs an alias, the candidate's NIU and two
			// signatures from the user, which it supports only on Windows; other systems abort
			// with the ABSENCE_SIGN_DSQ message.
			if (!dsq.hasSignatures(patient.getId())) {
				if (!UI.OS_WINDOWS)
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				// Cancellation is checked between every step, so a user cancel stops before the
				// next signature or service call.
				dsq.checkIfActionWasCanceled(monitor);
				alias = dsq.getAlias(monitor);
				dsq.checkIfActionWasCanceled(monitor);
				candidate = this.findCandidateAction.getCandidate(patient,
						monitor == null ? null : new MySubProgressMonitor(monitor, 1));
				niu = candidate.getNiu().value();
				dsq.checkIfActionWasCanceled(monitor);
				signatureI = dsq.getSignatureI(monitor, alias, null);
				dsq.checkIfActionWasCanceled(monitor);
				signatureNiu = dsq.getPkcs7SignatureI(monitor, alias, null, niu);
				dsq.checkIfActionWasCanceled(monitor);
			} else {
				// With stored signatures, both signature arguments stay null and the candidate is
				// built locally from the patient's own fields.
				niu = patient.getNiu();
				candidate = new Candidate(new NIU_U(patient.getNiu()),
						StringUtils.isBlank(patient.getHealthInsuranceNumber()) ? null
								: new NAM(patient.getHealthInsuranceNumber()),
						patient.getFirstName(), patient.getLastName());
			}
			if (monitor != null)
				monitor.worked(1);
			dsq.checkIfActionWasCanceled(monitor);
			if (monitor != null)
				monitor.subTask("Recherche");
			XSession session = Application.get().getGlobalInstances().getSession();
			ReturnObject r = DSQAccessorClient.getInstance().getLaboReport(session, patient.getId(), reportType,
					idRequest, (Signature) signatureI, signatureNiu);
			// A null return becomes an AbortException, and its message then reaches the callback
			// through the catch below.
			if (r == null) {
				throw new AbortException(
						"Erreur lors de l'" + GetLaboReportController.OBTENTION_DU_RAPPORT.toLowerCase());
			}
			// The status is handled before the report is read, so any exception raised here leaves
			// callback.result unset.
			dsq.manageDsqStatus(r.getStatus());
			callback.result = (LaboReport) r.getObj();
			dsq.checkIfActionWasCanceled(monitor);
		} catch (CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
			// interrupted: return an empty callback
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
			// cancelled by the user: return an empty callback
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to list labo %s, %s, %s",
					StringUtils.safeToString(logger, patient), idRequest, reportType), e);
		} finally {
			// This runs in finally so the progress task ends on every path, including cancel.
			if (monitor != null)
				monitor.done();
		}
		return callback;
	}

	/**
	 * Bumping the counter stops an in-flight fetch from caching its result, and the cached report
	 * and candidate are dropped.
	 */
	public void clear() {
		clearCount++;
		result = null;
		candidate = null;
	}

	public void setXImage(IPatient patient, XPatientImage x) {
		clear();
		this.patient = patient;
		this.patientImage = x;
		Integer idPatient1 = patient == null ? null : patient.getId();
		Integer idPatient2 = x == null ? null : x.idPatient;
		// The ids compare through areObjectsEquals, so a null patient with a null image passes.
		if (!MiscUtil.areObjectsEquals(idPatient1, idPatient2))
			throw new IllegalArgumentException("patient.getId() should match e.idPatient");
		// With no image or no DSQ value, both fields become null, and get3 passes those nulls to
		// getLaboReport.
		if (x != null && x.valDsq != null) {
			idRequest = x.valDsq.laboRequest.id;
			reportType = x.valDsq.laboReportHeader.reportType;
		} else {
			idRequest = null;
			reportType = null;
		}
		// This candidate also carries gender and birth date in UTC milliseconds, unlike the
		// four-argument one that get3 builds.
		if(this.patient != null && StringUtils.isNotEmpty(this.patient.getNiu())) {
			this.candidate = new Candidate(new NIU_U(this.patient.getNiu()),
					StringUtils.isBlank(this.patient.getHealthInsuranceNumber()) ? null
							: new NAM(this.patient.getHealthInsuranceNumber()),
					 this.patient.getFirstName(), this.patient.getLastName(),BaseDSQAction.getDsqGender(this.patient.getGender()),
					Long.valueOf(this.patient.getBirthDate().toTimeInMillisUTC()), null);
		}
	}

	public XPatientImage getPatientImage() {
		return patientImage;
	}

	/**
	 * These helpers join two parts with ";" and return null for null input; for example, root
	 * "1.2" and extension "99" give "1.2;99".
	 */
	public static String toString(Id id) {
		return id == null ? null : id.root + ";" + id.extension;
	}

	public static String toString(Code code) {
		return code == null ? null : code.codeSystem + ";" + code.code;
	}

	public static String toString(NIU niu) {
		return niu == null ? null : niu.oid() + ";" + niu.value();
	}

	public IPatient getPatient() {
		return patient;
	}

	public LaboReport getLaboReport() {
		return result;
	}

	public Candidate getCandidate() {
		return candidate;
	}
}
