/*
 * Resolves one cached patient into a DSQ Candidate and its NIU. The candidate is kept in a field.
 * On the first request it is built locally from the patient record when the record already holds a
 * NIU; otherwise the registry is queried by patient id through getCandidateNoCache. Later calls
 * reuse the stored candidate unless forceResolution is set. A successful registry lookup removes
 * the patient from the patient cache. Signing, progress and error handling follow the same pattern
 * as FindCandidateController.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetCandidateController {

	private static final Logger logger = Logger.getLogger(GetCandidateController.class.getName());
	private final static String RESOLUTION_DU_PATIENT = Messages.getString("FindCandidateAction.RESOLUTION_DU_PATIENT");
	/**
	 * May be null, in which case every path that reaches getPatient throws IllegalStateException.
	 */
	private final Integer idPatient;
	private final IDSQPluginController dsq;
	private final IDSQAccessor dsqAccessor;
	/**
	 * Holds the candidate from the last resolution; only a forced resolution replaces a non-null
	 * value.
	 */
	private Candidate candidate;

	public GetCandidateController(Integer idPatient, IWebSocketChannel channel) {
		this.idPatient = idPatient;
		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
	}

	public IPatient getPatient() {
		if (idPatient == null) {
			throw new IllegalStateException("idPatient is null");
		}
		// Nothing is held locally: each call reads the application's patient cache again.
		return Application.get().getCache().getPatientCache().get(idPatient);
	}

	public String getNiu(IProgressMonitor monitor) throws AbortException, CancelException, InterruptedException {
		return getNiu(false, false, monitor);
	}

	public Candidate getCandidate(IProgressMonitor monitor) throws AbortException, CancelException, InterruptedException {
		return getCandidate(false, false, monitor);
	}

	public Candidate getCandidate(boolean forceResolution, boolean forceResolutionDialog, IProgressMonitor monitor) throws AbortException, CancelException, InterruptedException {
		// The stored candidate is returned without looking at the patient record, even if the
		// record has changed since.
		if (this.candidate != null && !forceResolution) {
			return this.candidate;
		}
		final IPatient patient = getPatient();
		// When a NIU is already on record, the candidate is built without a registry call: the
		// address and the last constructor argument are null, and the NAM is null when the
		// insurance number is blank.
		if (!StringUtils.isBlank(patient.getNiu()) && !forceResolution) {
			// NiuU object
			NIU_U niu = new NIU_U(patient.getNiu());
			// NAM object
			NAM nam = StringUtils.isBlank(patient.getHealthInsuranceNumber()) ? null : new NAM(patient.getHealthInsuranceNumber());

			String firstName = patient.getFirstName();
			String lastName = patient.getLastName();
			Gender dsqGender = getDsqGender(patient.getGender());
			Long birthdate;
			if (patient.getBirthDate() != null) {
				birthdate = patient.getBirthDate().toTimeInMillisUTC();
			} else {
				birthdate = null;
			}
			Address address = null;
			Long deceasedDate;
			// A deceased date is set only when the patient is inactive with reason DCD; inactivity
			// for any other reason leaves it null.
			if (patient.getInactiveDate() != null && patient.getInactiveRaison() == XPatientInactiveRaison.DCD) {
				deceasedDate = patient.getInactiveDate().toAbsoluteDate().toTimeInMillisUTC();
			} else {
				deceasedDate = null;
			}
			this.candidate = new Candidate(niu, nam, firstName, lastName, dsqGender, birthdate, address, deceasedDate, null);
		} else {
			// If the lookup returns null, the field becomes null, so the next call queries the
			// registry again.
			this.candidate = getCandidateNoCache(forceResolution, forceResolutionDialog, monitor);
		}

		return this.candidate;
	}

	public String getNiu(boolean forceResolution, boolean forceResolutionDialog, IProgressMonitor monitor) throws AbortException, CancelException, InterruptedException {
		final IPatient patient = getPatient();
		// With a stored NIU and no forced resolution, the NIU is returned directly without
		// building or storing a candidate.
		if (!forceResolution && StringUtils.isNotBlank(patient.getNiu())) {
			return patient.getNiu();
		}
		Candidate candidate = getCandidate(forceResolution, forceResolutionDialog, monitor);
		if (candidate != null) {
			return candidate.getNiu().value();
		}
		return null;
	}

	/**
	 * Always calls the registry. It uses the same two-unit progress scheme as
	 * FindCandidateController, with monitor.done() in finally, and it maps connection failures to
	 * StatusException and other unexpected failures to a logged AbortException.
	 */
	private Candidate getCandidateNoCache(boolean forceResolution, boolean forceResolutionDialog, IProgressMonitor monitor) throws AbortException, CancelException, InterruptedException {
		Candidate result = null;

		if (monitor == null) {
			monitor = NullProgressMonitor.INSTANCE;
		}

		monitor.beginTask(RESOLUTION_DU_PATIENT, 2);

		try {
			final IPatient patient = getPatient();

			XmlSignatureI signature = null;
			// Passes null instead of this.idPatient, so the signature check is not tied to this
			// patient.
			if (!this.dsq.hasSignatures(null)) {

				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					// Signing is only available on the Windows desktop
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}

				final Alias alias = this.dsq.getAlias(monitor);
				signature = this.dsq.getSignatureI(monitor, alias, null);
				monitor.worked(1);
			}

			monitor.subTask(RESOLUTION_DU_PATIENT);
			// Looks the patient up by the id from the patient record, not by this.idPatient
			// directly.
			final ReturnObject r = this.dsqAccessor.findCandidateById(signature, patient.getId(), true);
			monitor.worked(1);
			if (r == null) {
				throw new AbortException("Erreur lors de la résolution du patient au registre");
			}

			this.dsq.manageDsqStatus(r.getStatus());

			result = (Candidate) r.getObj();

			if (result != null) {
				monitor.log(Level.INFO, "Résolution réussie");
				// The cache entry is removed only after a candidate is actually found; a null
				// result leaves the cache untouched.
				Application.get().getCache().getPatientCache().remove(this.idPatient);
			}
		} catch (CannotConnectToServerException e) {
			throw new StatusException(new Status(IStatus.Severity.ERROR, e.getMessage()));
		} catch (final StatusException | AbortException | CancelException e) {
			throw e;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, String.format("Failed to get candidate for patient %s", this.idPatient), e);
			throw new AbortException("Erreur lors de la résolution du patient au registre");
		} finally {
			monitor.done();
		}

		return result;
	}

	/**
	 * Same mapping as FindCandidateController.getDsqGender, but public and static so other classes
	 * can call it.
	 */
	public static Gender getDsqGender(String gender) {
		XPerson.Gender g = XPerson.Gender.from(gender);
		if (g == XPerson.Gender.FEMININ) {
			return Gender.FEMALE;
		} else if (g == XPerson.Gender.MASCULIN) {
			return Gender.MALE;
		}
		return null;
	}
}
