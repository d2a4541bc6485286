/*
 * Fetches one hospital discharge summary for the current patient on the calling thread and passes
 * the patient, the matched candidate and the details to a callback as one triple. setPatient must
 * be called first, and it also forgets the candidate kept from the previous fetch. Signatures are
 * obtained, on Windows only, when none are stored for the patient; otherwise the candidate is
 * built from the patient's own NIU, health insurance number and names. Static helpers format an
 * Id, Code or NIU as two parts joined by a semicolon, returning null for null.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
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
import ca.ralvivio.util1.Triple;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class GetDischargeCareDetailController {
	private static final String OBTENTION_DU_RAPPORT  = "Obtention du sommaire d'hospitalisation";
	private static final Logger logger = Logger.getLogger(GetDischargeCareDetailController.class.getName());
	private final GetDischargeCareDetailControllerCallback callback;
	private IPatient patient;
	private FindCandidateAction findCandidateAction;
	private BaseDSQAction dsq;
	/**
	 * Candidate used for the last fetch, kept so getCandidate can return it after the callback has
	 * run.
	 */
	private Candidate candidate;

	/**
	 * All three collaborators are required; a null one fails at once with its name as the message.
	 */
	public GetDischargeCareDetailController(final GetDischargeCareDetailControllerCallback callback, final BaseDSQAction dsq, FindCandidateAction findCandidateAction) {
		if (dsq == null) {
			throw new NullPointerException("dsq");
		}
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		if (findCandidateAction == null) {
			throw new NullPointerException("findCandidateAction");
		}
		this.dsq = dsq;
		this.callback = callback;
		this.findCandidateAction = findCandidateAction;
	}
	/**
	 * Runs synchronously, with no job and no progress reporting, before handing the outcome to the
	 * callback.
	 */
	public void get(final NIU_SH recordId, final Boolean includeHistory) {
		this.callback.get(get3(recordId, includeHistory));
	}
	private DsqCallback<Triple<IPatient, Candidate, PatientDischargeCareDetails>> get3(final NIU_SH recordId, final Boolean includeHistory) {
		// Always null here, so no sub-monitor is created and the finally block never calls done.
		final IProgressMonitor monitor = null;
		final DsqCallback<Triple<IPatient, Candidate, PatientDischargeCareDetails>> callback = new DsqCallback<>();
		try {
			Alias alias = null;
			String niu = null;
			Signature signature = null, signatureNiu = null;
			if (!dsq.hasSignatures(patient.getId())) {
				if (UI.OS_WINDOWS) {
					dsq.checkIfActionWasCanceled(monitor);
					alias = dsq.getAlias(monitor);
					dsq.checkIfActionWasCanceled(monitor);
					// The candidate's NIU value is what the XML signature below is computed over.
					candidate = findCandidateAction.getCandidate(patient, monitor == null ? null : new MySubProgressMonitor(monitor, 1));
					niu = candidate.getNiu().value();
					dsq.checkIfActionWasCanceled(monitor);
					signature = dsq.getSignatureI(monitor, alias, null);
					dsq.checkIfActionWasCanceled(monitor);
					signatureNiu = dsq.getXmlSignatureI(monitor, alias, null, niu);
					dsq.checkIfActionWasCanceled(monitor);
				} else {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
			} else {
				niu = patient.getNiu();
				// A blank health insurance number yields a candidate with no NAM rather than an
				// empty one.
				candidate = new Candidate(new NIU_U(patient.getNiu()),
						StringUtils.isBlank(patient.getHealthInsuranceNumber()) ? null : new NAM(patient.getHealthInsuranceNumber()),
								patient.getFirstName(), patient.getLastName());
			}
			this.dsq.checkIfActionWasCanceled(monitor);

			final XSession session = Application.get().getGlobalInstances().getSession();
			final ReturnObject r = DSQAccessorClient.getInstance().
					getPatientDischargeCareDetail(session, patient.getId().intValue(), recordId, includeHistory, signature, signatureNiu);
			if (r == null) {
				throw new AbortException("Erreur lors de l'" + OBTENTION_DU_RAPPORT.toLowerCase());
			}
			this.dsq.manageDsqStatus(r.getStatus());
			// Patient and candidate travel with the details so the receiver knows which person the
			// report belongs to.
			callback.result = Triple.newTriple(patient, candidate, (PatientDischargeCareDetails) r.getObj());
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
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to get dischage care detail result exam detail %s, %s, %s", StringUtils.safeToString(logger, this.patient), recordId, includeHistory), e);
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
	 * Example: an Id with root "a" and extension "b" gives "a;b".
	 */
	public static String toString(final Id id) {
		return id == null ? null : id.root + ";" + id.extension;
	}
	public static String toString(final Code code) {
		return code  == null ? null : code.codeSystem + ";" + code.code;
	}
	/**
	 * Joins the NIU's oid and value, in that order.
	 */
	public static String toString(final NIU niu) {
		return niu == null ? null : niu.oid() + ";" + niu.value();
	}
	public void setPatient(final IPatient patient) {
		this.patient = patient;
		clear();
	}
	public Candidate getCandidate() {
		return this.candidate;
	}
	public IPatient getPatient() {
		return this.patient;
	}
}
