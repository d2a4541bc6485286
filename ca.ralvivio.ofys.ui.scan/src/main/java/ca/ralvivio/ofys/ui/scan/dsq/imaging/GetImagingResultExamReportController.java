/*
 * Fetches one imaging exam report for a patient image on a background Eclipse job, caches the
 * response and hands every outcome to a callback. setXImage must be called first to set the
 * patient and study. get schedules the job, whose run calls get2, which returns the cached
 * response or calls get3 to get signatures or build a candidate and then query the server. clear
 * runs when the study changes: it drops the cache and bumps a generation counter so that a fetch
 * started earlier cannot refill it. The report index is passed unchanged to the callback.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_U;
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
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;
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

public class GetImagingResultExamReportController {

	private static final String OBTENTION_DU_RAPPORT = "Obtention du rapport";
	private static final Logger logger = Logger
			.getLogger(GetImagingResultExamReportController.class.getName());

	/**
	 * Receives every outcome of get and get2, including errors and the in-progress notice.
	 */
	private final GetImagingResultExamReportControllerCallback callback;

	private IPatient patient;

	private Id studyIdentifier;

	/**
	 * Passed to each getImaging call so the callback can pick a document. The setter turns null
	 * into 0, so it is never null.
	 */
	private Integer reportIndex = 0;

	/**
	 * Cached response for the current study. While it is non-null, get2 answers from it and skips
	 * the server.
	 */
	private XImagingResultExamResponse result;
	/**
	 * Incremented by clear. get2 compares it before and after a fetch to detect a study change
	 * made meanwhile.
	 */
	private int generation;
	private Job get;
	/**
	 * Written on the caller's thread just before schedule and read on the job thread, which is why
	 * it is volatile.
	 */
	private volatile String jobHostAddr;
	private FindCandidateAction findCandidateAction;
	private BaseDSQAction dsq;
	private XPatientImage patientImage;

	/**
	 * Set by get3, either from the candidate lookup or from the patient's own fields, and reset by
	 * clear.
	 */
	private Candidate candidate;

	/**
	 * Rejects each null argument with a NullPointerException that names the parameter.
	 */
	public GetImagingResultExamReportController(
			GetImagingResultExamReportControllerCallback callback,
			BaseDSQAction dsq, FindCandidateAction findCandidateAction) {
		super();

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
		if (this.get == null) {
			// The job is created once and reused, so run reads jobHostAddr rather than the
			// hostAddr of the first call.
			this.get = new Job(OBTENTION_DU_RAPPORT) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					get2(monitor, jobHostAddr);
					return Status.OK_STATUS;
				}
			};
		}
		// Only a running job triggers the in-progress reply, which is built from the in-progress
		// text. In any other state the job is scheduled with the new host address.
		if (this.get.getState() == Job.RUNNING) {
			callback.getImaging(new DsqCallback<XImagingResultExamResponse>(
					null, "Op\u00e9ration en cours...", null),
					reportIndex, hostAddr);
		} else {
			jobHostAddr = hostAddr;
			this.get.schedule();
		}
	}

	/**
	 * Runs on whichever thread calls it; the editor also calls it directly with a
	 * NullProgressMonitor. Example: generation is 3 when the fetch starts and clear runs during
	 * it, making it 4. The response is still reported but not cached.
	 */
	public void get2(IProgressMonitor monitor, String hostAddr) {
		if (result == null) {
			int startGeneration = generation;
			DsqCallback<XImagingResultExamResponse> dsqCallback = get3(monitor);
			if (dsqCallback.result != null && startGeneration == generation) {
				result = dsqCallback.result;
			}
			callback.getImaging(dsqCallback, reportIndex, hostAddr);
		} else {
			callback.getImaging(
					new DsqCallback<XImagingResultExamResponse>(result),
					reportIndex, hostAddr);
		}
	}

	/**
	 * Never throws. Every failure is turned into the returned callback's message or exception, and
	 * cancellation gives a callback with no result and no message. The monitor gets two units of
	 * work.
	 */
	private DsqCallback<XImagingResultExamResponse> get3(IProgressMonitor monitor) {
		DsqCallback<XImagingResultExamResponse> callback = new DsqCallback<XImagingResultExamResponse>();
		try {
			if (monitor != null) {
				monitor.beginTask(OBTENTION_DU_RAPPORT, 2);
			}

			Alias alias = null;
			String niu = null;
			XmlSignatureI signature = null;
			XmlSignatureI xmlSignature = null;
			// Without stored signatures for this patient id, signatures are only obtained on
			// Windows, with a cancel check between steps. On any other OS the fetch aborts with
			// the localized no-signature message.
			if (dsq.hasSignatures(patient.getId()) == false) {
				if (UI.OS_WINDOWS) {
					dsq.checkIfActionWasCanceled(monitor);
					alias = dsq.getAlias(monitor);
					dsq.checkIfActionWasCanceled(monitor);
					if (monitor != null) {
						candidate = findCandidateAction
								.getCandidate(
										patient,
										(monitor == null) ? null
												: new MySubProgressMonitor(
														monitor, 1));
					} else {
						candidate = findCandidateAction.getCandidate(patient,
								null);
					}
					niu = candidate.getNiu().value();

					dsq.checkIfActionWasCanceled(monitor);
					signature = dsq.getSignatureI(monitor, alias, null);
					dsq.checkIfActionWasCanceled(monitor);
					xmlSignature = dsq.getXmlSignatureI(monitor, alias, null,
							niu);
					dsq.checkIfActionWasCanceled(monitor);
				} else {
					throw new AbortException(Messages.getString(
							"ABSENCE_SIGN_DSQ", new String[0]));
				}
			} else {
				// With stored signatures, the candidate comes from the patient record and the NAM
				// is null when the health insurance number is blank. Both signatures stay null for
				// the server call.
				niu = patient.getNiu();
				candidate = new Candidate(new NIU_U(patient.getNiu()),
						StringUtils.isBlank(patient.getHealthInsuranceNumber()) ? null
								: new NAM(patient.getHealthInsuranceNumber()),
						patient.getFirstName(), patient.getLastName());
			}
			if (monitor != null) {
				monitor.worked(1);
			}
			dsq.checkIfActionWasCanceled(monitor);
			if (monitor != null) {
				monitor.subTask("Recherche");
			}

			XSession session = Application.get().getGlobalInstances()
					.getSession();
			ReturnObject returnObject = DSQAccessorClient.getInstance()
					.getImagingExam(session, patient.getId(), studyIdentifier,
							signature, xmlSignature);
			// A null return from the server is reported like an abort, with a lower-cased text
			// built from the task name.
			if (returnObject == null) {
				throw new AbortException("Erreur lors de l'"
						+ OBTENTION_DU_RAPPORT.toLowerCase());
			}

			// manageDsqStatus runs before the cast, so a status it rejects surfaces as a message
			// instead of a result.
			dsq.manageDsqStatus(returnObject.getStatus());
			callback.result = (XImagingResultExamResponse) returnObject.getObj();
			dsq.checkIfActionWasCanceled(monitor);
		} catch (CannotConnectToServerException e) {
			// The connection failure gets the shared cannot-connect text. The Status and Abort
			// branches keep only the exception text. The final catch also keeps the exception and
			// logs it.
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
			// cancelled: return the empty callback
		} catch (StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch (CancelException e) {
			// cancelled: return the empty callback
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format(
					"Failed to get imaging result exam detail %s, %s",
					StringUtils.safeToString(logger, patient),
					studyIdentifier), e);
		}
		finally {
			// Closes the monitor on every path, including cancellation.
			if (monitor != null) {
				monitor.done();
			}
		}
		return callback;
	}

	public void clear() {
		// Invalidates any fetch in flight so it cannot cache its result, and forces the next get2
		// to query the server again.
		generation++;
		result = null;
		candidate = null;
	}

	public void setXImage(final IPatient patient, final XPatientImage image) {
		// The cache is kept only when the new image carries the same study id as the current one.
		// No current study, a null image, or an image without an exam always clears it.
		if ((studyIdentifier == null) || (image == null)
				|| (image.dsqImagingResultExam == null)
				|| !studyIdentifier.equals(image.dsqImagingResultExam.id)) {
			clear();
		}

		this.patient = patient;
		patientImage = image;
		Integer idPatient1 = (patient == null) ? null : patient.getId();
		Integer idPatient2 = (image == null) ? null : image.idPatient;
		// The patient id and image.idPatient must be equal as judged by MiscUtil.areObjectsEquals.
		// The fields are assigned before this check.
		if (!MiscUtil.areObjectsEquals(idPatient1, idPatient2)) {
			throw new IllegalArgumentException("patient.getId() should match "
					+ "e.idPatient");
		}

		if (image != null && image.dsqImagingResultExam != null) {
			this.studyIdentifier = image.dsqImagingResultExam.id;
		} else {
			this.studyIdentifier = null;
		}
	}

	public XPatientImage getPatientImage() {
		return patientImage;
	}

	/**
	 * Formats as "root;extension" and returns null for a null id. A null part prints as the text
	 * "null", for example "null;A".
	 */
	public static String toString(Id id) {
		return id == null ? null : "" + id.root + ";" + id.extension;
	}

	public static String toString(Code code) {
		return code == null ? null : "" + code.codeSystem + ";" + code.code;
	}

	public static String toString(NIU niu) {
		return niu == null ? null : "" + niu.oid() + ";" + niu.value();
	}

	public IPatient getPatient() {
		return patient;
	}

	public XImagingResultExamResponse getImagingResultExam() {
		return result;
	}

	public Candidate getCandidate() {
		return candidate;
	}

	public Integer getReportIndex() {
		return reportIndex;
	}

	public void setReportIndex(Integer reportIndex) {
		this.reportIndex = (reportIndex == null) ? 0 : reportIndex;
	}

}
