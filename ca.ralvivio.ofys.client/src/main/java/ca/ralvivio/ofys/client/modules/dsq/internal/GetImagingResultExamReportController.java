/*
 * Fetches one imaging exam response for a patient and study identifier, caches it, and hands it to
 * an overridable `callback` hook. `get` lazily creates one reusable `Job` and schedules it, unless
 * that job is already running. The job runs `get2`, which either reuses the cached response or
 * calls `get3`. `get3` resolves the candidate, obtains signatures when the patient has none
 * stored, and queries the `IDSQAccessor`. A generation counter, bumped by `clear` and by changing
 * the study identifier, stops a fetch started before the change from filling the cache.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetImagingResultExamReportController {

	private static final String OBTENTION_DU_RAPPORT = "Obtention du rapport";
	private static final Logger logger = Logger.getLogger(GetImagingResultExamReportController.class.getName());

	private final Integer idPatient;

	private Id studyIdentifier;

	/**
	 * Defaults to 0. It is passed unchanged to `callback` with every result and does not affect
	 * what is fetched.
	 */
	private Integer reportIndex = 0;

	private Candidate candidate;

	private XImagingResultExamResponse result;

	/**
	 * Counts invalidations; a fetch caches its result only if this value is unchanged since it
	 * started.
	 */
	private int generation;

	/**
	 * Created once on the first `get` and rescheduled on later calls.
	 */
	private Job get;

	private final IDSQPluginController dsq;
	private final GetCandidateController findCandidateAction;
	private final IDSQAccessor dsqAccessor;

	public GetImagingResultExamReportController(Integer idPatient, GetCandidateController findCandidateAction) {
		if (findCandidateAction == null) {
			throw new NullPointerException("findCandidateAction");
		}
		this.idPatient = idPatient;
		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
		this.findCandidateAction = findCandidateAction;
	}

	/**
	 * Empty by default; subclasses override it to receive every outcome, including in-progress and
	 * error messages.
	 */
	protected void callback(DsqCallback<XImagingResultExamResponse> dsqCallback, int reportIndex) {
	}

	public void get() throws Exception {

		if (this.get == null) {
			this.get = new Job(OBTENTION_DU_RAPPORT) {
				public void runWithException() {
					get2(this);
				}
			};
		}
		// While a run is in progress, a second request gets an immediate "Opération en cours..."
		// message instead of a second run.
		if (this.get.getState() == JobStatus.RUNNING) {
			callback(new DsqCallback<XImagingResultExamResponse>(null, "Opération en cours...", null), reportIndex);
		} else {
			this.get.schedule();
		}

	}

	public void get2(IProgressMonitor monitor) {
		DsqCallback<XImagingResultExamResponse> r;
		if (this.result == null) {
			// For example, a fetch starts at generation 3, and the study identifier changes
			// mid-fetch, raising it to 4. The response is still delivered to `callback` but is not
			// cached.
			int startGeneration = this.generation;
			r = get3(monitor);
			if (r.result != null && startGeneration == this.generation) {
				this.result = r.result;
			}
			callback(r, reportIndex);
		} else {
			// A cached response is delivered without contacting the server, whatever the current
			// report index.
			r = new DsqCallback<XImagingResultExamResponse>(this.result);
			callback(r, reportIndex);
		}
	}

	/**
	 * Adds nothing to the returned status.
	 */
	public MultiStatus valid() {
		MultiStatus ms = new MultiStatus();
		return ms;
	}

	/**
	 * Reports progress in two units: one given to the candidate lookup and one marked after
	 * signatures are obtained. No exception escapes. Status, abort, cancel and connection
	 * exceptions set only the message. Any other exception sets both exception and message and is
	 * logged. The monitor is always marked done.
	 */
	private DsqCallback<XImagingResultExamResponse> get3(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = NullProgressMonitor.INSTANCE;
		}
		DsqCallback<XImagingResultExamResponse> callback = new DsqCallback<>();
		try {
			monitor.beginTask(OBTENTION_DU_RAPPORT, 2);

			// These stay null when the patient already has stored signatures, and are then passed
			// as null to `getImagingExam`.
			Alias alias = null;
			XmlSignatureI signatureI = null;
			XmlSignatureI xmlSignatureI = null;

			this.dsq.checkIfActionWasCanceled(monitor);
			this.candidate = this.findCandidateAction.getCandidate(monitor.subMonitor(1));
			String niu = this.candidate.getNiu().value();

			// Without stored signatures, the code aborts unless it is running on a Windows
			// desktop. Otherwise it obtains one alias and uses it for both signatures; the XML
			// signature is also tied to the candidate's identifier value.
			if (!this.dsq.hasSignatures(this.idPatient)) {
				// si les signature n'existe pas verifions que nous somme sur windows
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				alias = this.dsq.getAlias(monitor);
				this.dsq.checkIfActionWasCanceled(monitor);

				signatureI = this.dsq.getSignatureI(monitor, alias);
				this.dsq.checkIfActionWasCanceled(monitor);
				xmlSignatureI = this.dsq.getXmlSignatureI(monitor, alias, niu);
				this.dsq.checkIfActionWasCanceled(monitor);
			}
			monitor.worked(1);
			this.dsq.checkIfActionWasCanceled(monitor);
			monitor.subTask("Recherche");

			ReturnObject r = this.dsqAccessor.getImagingExam(signatureI, xmlSignatureI, this.idPatient, this.studyIdentifier);

			// A null reply aborts with the message "Erreur lors de l'obtention du rapport", built
			// from the lower-cased task name.
			if (r == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DU_RAPPORT.toLowerCase());
			}
			// The reply's status is handed to `manageDsqStatus` before its object is cast to the
			// response type.
			this.dsq.manageDsqStatus(r.getStatus());
			callback.result = (XImagingResultExamResponse) r.getObj();

			this.dsq.checkIfActionWasCanceled(monitor);
		} catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			callback.message = e.getMessage();
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to get imaging result exam detail %s, %s", idPatient, studyIdentifier), e);
		} finally {
			monitor.done();
		}
		return callback;
	}

	/**
	 * Bumping the generation keeps any fetch already in flight from caching a result for the old
	 * state.
	 */
	public void clear() {
		this.generation++;
		this.result = null;
		this.candidate = null;
	}

	/**
	 * Setting the same identifier again keeps the cached response; a different one clears it
	 * first.
	 */
	public void setStudyIdentifier(Id studyIdentifier) {
		if (!MiscUtil.areObjectsEquals(studyIdentifier, this.studyIdentifier)) {
			clear();
		}
		this.studyIdentifier = studyIdentifier;
	}

	public Id getStudyIdentifier() {
		return this.studyIdentifier;
	}

	/**
	 * These helpers format as "root;extension", "codeSystem;code" or "oid;value", and return null
	 * for a null argument.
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

	public XImagingResultExamResponse getImagingResultExam() {
		return this.result;
	}

	public Candidate getCandidate() {
		return this.candidate;
	}

	public Integer getReportIndex() {
		return reportIndex;
	}

	/**
	 * A null index is stored as 0.
	 */
	public void setReportIndex(Integer reportIndex) {
		this.reportIndex = reportIndex == null ? 0 : reportIndex;
	}

}
