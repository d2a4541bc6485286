/*
 * Searches the DSQ registry for a candidate who matches the demographic criteria entered in the
 * UI. The UI criteria are turned into a FindCandidateCriteria and sent to the DSQ accessor. When
 * the plugin controller reports no existing signatures, an alias and a signature are obtained
 * first. Progress is counted as two units: one for signing, reported only when signing happens,
 * and one for the search. A connection failure becomes a StatusException, status, abort and cancel
 * exceptions pass through unchanged, and any other failure is logged and rethrown as an
 * AbortException.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteriaBuilder;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.models.CFindCandidateCriteria;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FindCandidateController {

	private static final Logger logger = Logger.getLogger(FindCandidateController.class.getName());
	private final static String RECHERCHE_DU_PATIENT = Messages.getString("FindCandidateAction.RECHERCHE_DU_PATIENT");
	/**
	 * Both collaborators are looked up once from the Application singleton, so the application
	 * must be initialised before this controller is built.
	 */
	private final IDSQPluginController dsq;
	private final IDSQAccessor dsqAccessor;

	public FindCandidateController() {
		dsq = Application.get().getDsqPluginController();
		dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
	}

	/**
	 * Passes a null monitor, which the two-argument overload replaces with
	 * NullProgressMonitor.INSTANCE.
	 */
	public Candidate findCandidate(CFindCandidateCriteria cCriteria) throws Exception {
		return findCandidate(cCriteria, null);
	}

	public Candidate findCandidate(CFindCandidateCriteria cCriteria, IProgressMonitor monitor) throws Exception {
		if (cCriteria == null) {
			throw new IllegalArgumentException("criteria is required");
		}
		if (monitor == null) {
			monitor = NullProgressMonitor.INSTANCE;
		}
		// Two work units are declared, but when signatures already exist only the search unit is
		// reported before done().
		monitor.beginTask(RECHERCHE_DU_PATIENT, 2);

		Candidate result = null;

		try {

			XmlSignatureI signature = null;
			// Passes null instead of a patient id, so the check is not tied to a patient, unlike
			// the discharge controller, which passes one.
			if (!dsq.hasSignatures(null)) {

				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					// Signing is only available on the Windows desktop
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}

				final Alias alias = dsq.getAlias(monitor);
				// The signature stays null when signatures already exist, and the accessor then
				// receives null.
				signature = dsq.getSignatureI(monitor, alias, null);
				monitor.worked(1);
			}

			monitor.subTask(RECHERCHE_DU_PATIENT);
			final FindCandidateCriteriaBuilder builder = FindCandidateCriteria.builder();
			builder.setFirstName(cCriteria.firstName);
			builder.setLastName(cCriteria.lastName);
			// The birth date is sent as UTC epoch milliseconds; a missing date is sent as null.
			builder.setBirthdate(cCriteria.birthdate == null ? null : cCriteria.birthdate.toTimeInMillisUTC());
			builder.setGender(getDsqGender(cCriteria.gender));
			// A blank NAM, whether empty or whitespace only, is sent as null so that no NAM object
			// is built from it.
			builder.setNam(StringUtils.isBlank(cCriteria.nam) ? null : new NAM(cCriteria.nam));
			builder.setFatherFirstName(cCriteria.fatherFirstName);
			builder.setFatherLastName(cCriteria.fatherLastName);
			builder.setMotherMaidenFirstName(cCriteria.motherFirstName);
			builder.setMotherMaidenLastName(cCriteria.motherLastName);
			// The address is included only when a street is given, so a postal code, city, state
			// or country entered without a street is dropped.
			if (StringUtils.isNotBlank(cCriteria.addressStreet)) {
				builder.setAddress(new Address(cCriteria.addressStreet, cCriteria.addressPostalCode, cCriteria.addressCity, cCriteria.addressState, cCriteria.addressCountry, null));
			}
			final FindCandidateCriteria criteria = builder.build();
			final ReturnObject r = this.dsqAccessor.findCandidateByCriteria(signature, criteria);
			monitor.worked(1);
			// A null ReturnObject is treated as a failed search.
			if (r == null) {
				throw new AbortException("Erreur lors de la recherche du patient au registre");
			}

			// The reply status goes to the plugin controller before the payload is read.
			this.dsq.manageDsqStatus(r.getStatus());

			// A null object is not an error here: it is returned as is, and the success line is
			// logged only for a non-null candidate.
			result = (Candidate) r.getObj();

			if (result != null) {
				monitor.log(Level.INFO, "Recherche réussie");
			}
		} catch (CannotConnectToServerException e) {
			throw new StatusException(new Status(IStatus.Severity.ERROR, e.getMessage()));
		} catch (final StatusException | AbortException | CancelException e) {
			throw e;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, String.format("Failed to find candidate with criteria %s", cCriteria), e);
			throw new AbortException("Erreur lors de la recherche du patient au registre");
		} finally {
			// Runs on success and on every exception path, so the monitor is always closed.
			monitor.done();
		}

		return result;
	}

	/**
	 * Only FEMININ and MASCULIN are mapped; any other value, including one that
	 * XPerson.Gender.from does not recognise, gives null, which is passed to the builder as is.
	 */
	private static Gender getDsqGender(String gender) {
		XPerson.Gender g = XPerson.Gender.from(gender);
		if (g == XPerson.Gender.FEMININ) {
			return Gender.FEMALE;
		} else if (g == XPerson.Gender.MASCULIN) {
			return Gender.MALE;
		}
		return null;
	}
}
