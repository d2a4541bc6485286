/*
 * Fetches one hospital discharge summary for a patient, identified by a NIU_SH record id. The
 * candidate is first resolved through the shared GetCandidateController. Signatures are obtained
 * when none exist, including an XML signature tied to the candidate's NIU. The accessor reply is
 * then packed into a DsqCallback as a triple of patient id, candidate and details. Failures are
 * not thrown: they are recorded on the callback. Cancellation is checked between each step. Static
 * helpers format ids, codes and NIUs as two values joined by a semicolon.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.Triple;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Retrieves a patient's hospital discharge care details from the DSQ.
 */
public class GetDischargeCareDetailController {

	private static final String OBTENTION_DU_RAPPORT = "Obtention du sommaire d'hospitalisation";
	private static final Logger logger = Logger.getLogger(GetDischargeCareDetailController.class.getName());
	/**
	 * Shared resolver; because it keeps its candidate, repeated calls reuse the same candidate
	 * without querying the registry again.
	 */
	private final GetCandidateController findCandidateAction;
	private final IDSQPluginController dsq;
	private final IDSQAccessor dsqAccessor;
	private final Integer idPatient;
	/**
	 * Holds the candidate from the last get3 call; clear() resets only this field, not the copy
	 * kept by findCandidateAction.
	 */
	private Candidate candidate;

	public GetDischargeCareDetailController(Integer idPatient, GetCandidateController findCandidateAction) {
		if (findCandidateAction == null) {
			throw new java.lang.NullPointerException("findCandidateAction");
		}
		this.idPatient = idPatient;
		this.findCandidateAction = findCandidateAction;
		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
	}

	public void callback(DsqCallback<Triple<Integer, Candidate, PatientDischargeCareDetails>> dsqCallback) {
	}

	/**
	 * Runs the whole retrieval synchronously, then hands the finished callback to callback().
	 */
	public void get(NIU_SH recordId, Boolean includeHistory) {
		callback(get3(recordId, includeHistory));
	}

	/**
	 * Returns a callback instead of throwing: result is set only when the accessor replies, and on
	 * failure message holds the exception message.
	 */
	protected DsqCallback<Triple<Integer, Candidate, PatientDischargeCareDetails>> get3(final NIU_SH recordId,
			final Boolean includeHistory) {

		// A NullProgressMonitor is used, so no progress is shown; subMonitor(1) below comes from
		// this same monitor.
		IProgressMonitor monitor = NullProgressMonitor.INSTANCE;
		final DsqCallback<Triple<Integer, Candidate, PatientDischargeCareDetails>> callback = new DsqCallback<>();
		try {
			Alias alias = null;
			XmlSignatureI signature = null;
			XmlSignatureI xmlSignature = null;

			this.dsq.checkIfActionWasCanceled(monitor);

			this.candidate = this.findCandidateAction.getCandidate(monitor.subMonitor(1));
			// If the resolver returns null, this line throws NullPointerException, which the
			// generic catch logs and records in callback.exception.
			String niu = this.candidate.getNiu().value();

			// Unlike the candidate controllers, this passes the patient id, so the signature check
			// is tied to this patient.
			if (!this.dsq.hasSignatures(this.idPatient)) {

				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					// Signing is only available on the Windows desktop
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}

				alias = this.dsq.getAlias(monitor);
				this.dsq.checkIfActionWasCanceled(monitor);

				signature = this.dsq.getSignatureI(monitor, alias);
				this.dsq.checkIfActionWasCanceled(monitor);

				// The XML signature is produced for this patient's NIU, which is why the candidate
				// must be resolved before signing.
				xmlSignature = this.dsq.getXmlSignatureI(monitor, alias, niu);
				this.dsq.checkIfActionWasCanceled(monitor);

			}

			this.dsq.checkIfActionWasCanceled(monitor);

			// Both signatures are null when signatures already exist.
			final ReturnObject r = this.dsqAccessor.getPatientDischargeCareDetail(signature, xmlSignature, this.idPatient, recordId, includeHistory);

			if (r == null) {
				throw new AbortException("Erreur lors de l'" + GetDischargeCareDetailController.OBTENTION_DU_RAPPORT.toLowerCase());
			}

			this.dsq.manageDsqStatus(r.getStatus());

			// The details are cast from the reply and may be null, in which case the triple
			// carries null in third place.
			callback.result = Triple.newTriple(this.idPatient, this.candidate, (PatientDischargeCareDetails) r.getObj());

			// A cancellation detected here still leaves callback.result set, while
			// callback.message is also filled by the catch below.
			this.dsq.checkIfActionWasCanceled(monitor);
		} catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			callback.message = e.getMessage();
		} catch (final Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to get dischage care detail result exam detail %s, %s, %s", this.idPatient, recordId, includeHistory), e);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}

		return callback;
	}

	public void clear() {
		this.candidate = null;
	}

	/**
	 * With root "A" and extension "B" this gives "A;B"; a null field is written as the text "null"
	 * by string concatenation.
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

	/**
	 * Returns null before the first get call, after clear(), or when resolution failed before the
	 * field was set.
	 */
	public Candidate getCandidate() {
		return this.candidate;
	}

}
