/*
 * Backs a patient registration-editing dialog with three objects: a cloned patient, an editable
 * copy of its B2B information and a change request built from that patient. Each setter writes the
 * same value into the copy and the request, then fires an object-modified notification. Getters
 * read the copy, while isDirty and send use the request, which tracks its differences from a
 * source patient. save persists the copy; send submits the request, reports the returned actions,
 * asks the user any questions and resubmits once they are answered. After success, update rebuilds
 * all three objects from the returned patient.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.B2BAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifAction;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifActionType;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XQuestion;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;

public class PatientB2bDialogController implements IPatientB2bReader, IPatientB2bWriter {
	/**
	 * Translated log strings that send uses to report each returned action as executed, not
	 * executed, finished or failed.
	 */
	private static final String NA_PAS_ETE_EXECUTE = Messages.getString("NON_EXECUTE");
	private static final String A_ETE_EXECUTE = Messages.getString("EXECUTE");
	private static final String TERMINE = Messages.getString("TERMINE");
	private static final String UNE_ERREUR_EST_SURVENUE = Messages.getString("UNE_ERREUR_EST_SURVENUE");

	/**
	 * Clone of the patient given to update; quickActionEffacer reads its B2B values to decide
	 * which fields to reset.
	 */
	private XPatient patient;
	/**
	 * Editable clone of the patient's B2B information; every getter reads from it and every setter
	 * writes to it.
	 */
	private XPatientB2b b2b;
	/**
	 * Change request built from patient; setters mirror their values into it, isDirty compares it
	 * with its source, and send submits it.
	 */
	private XPatientB2bModif modif;
	/**
	 * Set through setDontSendToRamq and cleared after a successful save; in this class it is only
	 * stored and returned.
	 */
	private boolean dontSendToRamq;

	/**
	 * @param patient a patient to update in ofys
	 */
	public PatientB2bDialogController(XPatient patient) {
		update(patient);
	}   

	/**
	 * Rebuilds all state from source. Cloning first keeps the caller's patient untouched by later
	 * edits. The constructor calls it, and so do save and send after success, so pending edits are
	 * replaced by the returned values. It ends by firing a modified notification.
	 */
	protected void update(XPatient source) {
		patient = source.clone();
		b2b = patient.getB2bInformation().clone();
		// Points the copy at the cloned patient's id.
		b2b.setIdPatient(patient.getId());
		modif = new XPatientB2bModif(patient);

		// Pads the vulnerability list so indices 0 to 2 exist for the vulnerability getters and
		// setters. From an empty list, i runs -1 to 2 and four C00 entries are added; from three
		// entries one is added; from four or more, none.
		for (int i = (b2b.getVulnerabilities().size() - 1); i < 3; i++) {
			b2b.getVulnerabilities().add(new XVulnerability(XDisabilityCode.C00, null));
		}

		// S'il y a un parent selectionnee et que le "source" n'a pas de representant, on choisit automatiquement un parent comme representant
		// comme ca l'autocompletion de l'objet va etre plus rapide
		Short age = getAgeAtASpecificDate(patient.getBirthDate(), LocalDate.today());

		// Representative defaults apply only under 14 and only when none is set. The blocks are
		// tried in the order tutor, mother, father, and since each checks that the id is still
		// null, the first available one wins. A tutor who is also the mother or father gets the
		// parental-authority type; any other tutor gets TUTEUR.
		if (age != null && age < 14 && b2b.getIdPatientRepresentative() == null && patient.getTutorId() != null) {
			b2b.setIdPatientRepresentative(patient.getTutorId());
			b2b.setPatientRepresentative(patient.getTutor());
			modif.setIdPatientRepresentative(patient.getTutorId());
			if (patient.getTutorId().equals(patient.getMotherId())) {
				b2b.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
				modif.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
			} else if (patient.getTutorId().equals(patient.getFatherId())) {
				b2b.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
				modif.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
			} else {
				b2b.setPatientRepresentativeType(XPatientRepresentativeType.TUTEUR);
				modif.setPatientRepresentativeType(XPatientRepresentativeType.TUTEUR);
			}
		}

		// Reached when no tutor filled the slot; the mother becomes representative with parental
		// authority.
		if (age != null && age < 14 && b2b.getIdPatientRepresentative() == null && patient.getMotherId() != null) {
			b2b.setIdPatientRepresentative(patient.getMotherId());
			b2b.setPatientRepresentative(patient.getMother());
			b2b.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
			modif.setIdPatientRepresentative(patient.getMotherId());
			modif.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
		}

		// Last fallback: the father, with parental authority.
		if (age != null && age < 14 && b2b.getIdPatientRepresentative() == null && patient.getFatherId() != null) {
			b2b.setIdPatientRepresentative(patient.getFatherId());
			b2b.setPatientRepresentative(patient.getFather());
			b2b.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
			modif.setIdPatientRepresentative(patient.getFatherId());
			modif.setPatientRepresentativeType(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
		}

		checkModified();
	}    

	/**
	 * @param birthdate may be null
	 * @param base !null
	 * @return the age at the base date, or null when birthdate is null
	 */
	private static Short getAgeAtASpecificDate(LocalDate birthdate, LocalDate base) {
		// base is required, so a null base fails here with a named exception instead of at the
		// year access below.
		if (base == null) {
			throw new NullPointerException("base");
		}

		if (birthdate == null) {
			return null;
		}

		LocalDate today = base;
		// The year difference is lowered by one when base falls before this year's birthday. With
		// a year difference of 14 and a birthday later in the year than base, the result is 13.
		short age = (short)(today.year - birthdate.year);
		if (today.before(birthdate.withYear(today.year))) {
			age--;
		}
		return age;
	}

	public IPatient getPatient() {
		return patient;
	}

	@Override
	public IPatient getPatientRepresentative() {
		// Prefers the representative object already held. Otherwise it resolves one from the
		// stored id through PatientUtil, and it returns null when neither is set.
		if (b2b.getPatientRepresentative() != null) {
			return b2b.getPatientRepresentative();
		} else {
			if (b2b.getIdPatientRepresentative() != null) {
				return PatientUtil.getIPatientOrBasePatient(b2b.getIdPatientRepresentative());
			}
		}
		return null;
	}

	@Override
	public XPatientRepresentativeType getPatientRepresentativeType() {
		return b2b.getPatientRepresentativeType();
	}

	@Override
	public XBaseProfessionnal getProfessionnalResident() {
		// Only the id is stored, so the professional is resolved through the plugin on every call.
		return PersonUiPlugin.getDefault().getBaseProfessionnal(b2b.getIdProfessionnalResident());
	}

	@Override
	public XSite getSiteFollow() {
		// Only the site id is stored, so the site is looked up through the plugin on every call.
		return SitePlugin.getDefault().getSite(b2b.getIdSiteFollow());
	}

	@Override
	public LocalDate getSiteFollowStartDate() {
		return b2b.getSiteFollowStartDate();
	}

	@Override
	public XInscriptionStatus getStatus() {
		return b2b.getStatus();
	}

	@Override
	public XInscriptionCategory getCategory() {
		return b2b.getCategory();
	}

	@Override
	public LocalDate getStartDate() {
		return b2b.getStartDate();
	}

	@Override
	public LocalDate getEndDate() {
		return b2b.getEndDate();
	}

	@Override
	public XInscriptionEndReason getEndReason() {
		return b2b.getEndReason();
	}

	@Override
	public LocalDate getVerificationDate() {
		return b2b.getVerificationDate();
	}

	@Override
	public XDisabilityCode getVulnerability1Code() {
		// Indices 0 to 2 are guaranteed by the padding in update.
		return b2b.getVulnerabilities().get(0).getDisCode();
	}

	@Override
	public XDisabilityCode getVulnerability2Code() {
		return b2b.getVulnerabilities().get(1).getDisCode();
	}

	@Override
	public XDisabilityCode getVulnerability3Code() {
		return b2b.getVulnerabilities().get(2).getDisCode();
	}

	@Override
	public LocalDate getVulnerability1Date() {
		return b2b.getVulnerabilities().get(0).getDate();
	}

	@Override
	public LocalDate getVulnerability2Date() {
		return b2b.getVulnerabilities().get(1).getDate();
	}

	@Override
	public LocalDate getVulnerability3Date() {
		return b2b.getVulnerabilities().get(2).getDate();
	}

	@Override
	public LocalDate getVulnerability1DateEnd() {
		return b2b.getVulnerabilities().get(0).getDateEnd();
	}

	@Override
	public LocalDate getVulnerability2DateEnd() {
		return b2b.getVulnerabilities().get(1).getDateEnd();
	}

	@Override
	public LocalDate getVulnerability3DateEnd() {
		return b2b.getVulnerabilities().get(2).getDateEnd();
	}

	@Override
	public void setSiteFollow(XSite site) {
		// Only the id is kept; a null site clears it in both objects.
		b2b.setIdSiteFollow(site == null ? null : site.getId());
		modif.setIdSiteFollow(site == null ? null : site.getId());
		checkModified();
	}

	@Override
	public void setPatientRepresentative(XPatient representative) {
		// The object is cached for getPatientRepresentative and its id is copied; null clears
		// both.
		b2b.setPatientRepresentative(representative);
		b2b.setIdPatientRepresentative(representative == null ? null : representative.getId());
		modif.setIdPatientRepresentative(representative == null ? null : representative.getId());
		checkModified();
	}

	@Override
	public void setPatientRepresentativeType(XPatientRepresentativeType type) {
		b2b.setPatientRepresentativeType(type);
		modif.setPatientRepresentativeType(type);
		checkModified();
	}

	@Override
	public void setResident(XBaseProfessionnal prof) {
		b2b.setProfessionnalResident(prof);
		b2b.setIdProfessionnalResident(prof == null ? null : prof.getId());
		modif.setIdProfessionnalResident(prof == null ? null : prof.getId());
		checkModified();
	}

	@Override
	public void setStartDate(LocalDate date) {
		b2b.setStartDate(date);
		modif.setStartDate(date);
		checkModified();
	}

	@Override
	public void setEndDate(LocalDate date) {
		b2b.setEndDate(date);
		modif.setEndDate(date);
		checkModified();
	}

	@Override
	public void setEndReason(XInscriptionEndReason r) {
		b2b.setEndReason(r);
		modif.setEndReason(r);
		checkModified();
	}

	@Override
	public void setSiteFollowStartDate(LocalDate date) {
		b2b.setSiteFollowStartDate(date);
		modif.setSiteFollowStartDate(date);
		checkModified();
	}

	@Override
	public void setStatus(XInscriptionStatus status) {
		b2b.setStatus(status);
		modif.setStatus(status);
		checkModified();
	}

	@Override
	public void setCategory(XInscriptionCategory c) {
		b2b.setCategory(c);
		modif.setCategory(c);
		checkModified();
	}

	@Override
	public void setVulnerability1Code(XDisabilityCode selection) {
		// The same slot is updated in the request through its indexed accessor, keeping both
		// objects in step.
		b2b.getVulnerabilities().get(0).setDisCode(selection);
		modif.getVulnerabilities(0).setDisCode(selection);
		checkModified();
	}

	@Override
	public void setVulnerability2Code(XDisabilityCode selection) {
		b2b.getVulnerabilities().get(1).setDisCode(selection);
		modif.getVulnerabilities(1).setDisCode(selection);
		checkModified();
	}

	@Override
	public void setVulnerability3Code(XDisabilityCode selection) {
		b2b.getVulnerabilities().get(2).setDisCode(selection);
		modif.getVulnerabilities(2).setDisCode(selection);
		checkModified();
	}

	@Override
	public void setVulnerability1Date(LocalDate date) {
		b2b.getVulnerabilities().get(0).setDate(date);
		modif.getVulnerabilities(0).setDate(date);
		checkModified();
	}

	@Override
	public void setVulnerability2Date(LocalDate date) {
		b2b.getVulnerabilities().get(1).setDate(date);
		modif.getVulnerabilities(1).setDate(date);
		checkModified();
	}

	@Override
	public void setVulnerability3Date(LocalDate date) {
		b2b.getVulnerabilities().get(2).setDate(date);
		modif.getVulnerabilities(2).setDate(date);
		checkModified();
	}

	@Override
	public void setVulnerability1DateEnd(LocalDate date) {
		b2b.getVulnerabilities().get(0).setDateEnd(date);
		modif.getVulnerabilities(0).setDateEnd(date);
		checkModified();
	}

	@Override
	public void setVulnerability2DateEnd(LocalDate date) {
		b2b.getVulnerabilities().get(1).setDateEnd(date);
		modif.getVulnerabilities(1).setDateEnd(date);
		checkModified();
	}

	@Override
	public void setVulnerability3DateEnd(LocalDate date) {
		b2b.getVulnerabilities().get(2).setDateEnd(date);
		modif.getVulnerabilities(2).setDateEnd(date);
		checkModified();
	}

	/**
	 * Every setter ends here, so each change fires one object-modified event unless notifications
	 * for this object are disabled, as the quick actions do.
	 */
	private void checkModified() {   
		ObjectListenerManager.fireObjectModified(this);
	}

	public boolean isDirty() {
		return modif.hasDiffFromSource();
	}

	/**
	 * The monitor argument is not used in this method.
	 */
	public void save(IProgressMonitor monitor) throws Exception {
		B2BAccessorClient accessor = B2BAccessorClient.getInstance();
		XSession session = Application.get().getGlobalInstances().getSession();
		// Saves the editable copy b2b, not the change request, in a synchronous call that receives
		// this controller's hashCode().
		ReturnObject ret = accessor.saveSync(hashCode(), session, new SaveCallback(session), b2b, true);
		// Success needs a non-null result with an OK status and a patient object. The controller
		// then reloads from that patient and clears the don't-send flag. Any other outcome throws
		// a StatusException built from the returned status.
		if (ret != null && ret.getStatus() != null && ret.getObj() instanceof XPatient && ret.getStatus().isOK()) {
			update((XPatient) ret.getObj());
			setDontSendToRamq(false);
		} else {
			throw new StatusException(ret.getStatus());
		}
	}

	public void send(IProgressMonitorWithLog monitor) {
		try {
			// Nothing is sent when the request matches its source.
			if (modif.hasDiffFromSource()) {
				XPatientB2bModifResponse response = send(monitor, modif);
				monitor.log(Level.INFO, TERMINE);
				if (response != null) {
					// The request's source moves to the returned patient even when errors were
					// logged. A full reload happens only when there is no SEVERE entry, which
					// keeps the user's edits on screen after a failure.
					modif.setSource(response.patient);
					if (!monitor.hasLog(Level.SEVERE)) {
						update(response.patient);
					}
					checkModified();
				}
			}
		} catch (Exception e) {
			// Failures are logged to the monitor, not thrown, so callers must inspect the
			// monitor's log.
			monitor.log(Level.SEVERE, UNE_ERREUR_EST_SURVENUE, e);
		}
	}

	/**
	 * Submits the request and reports each returned action to the monitor. The parameter shadows
	 * the field, so a resubmission can pass a clone.
	 */
	private XPatientB2bModifResponse send(IProgressMonitorWithLog monitor, XPatientB2bModif modif) throws Exception {
		ReturnObject ret = B2BAccessorClient.getInstance().executeSync(modif, Application.get().getGlobalInstances().getSession());
		// When the status does not allow proceeding, the status message is logged and null is
		// returned.
		if (ret.getStatus().isOkToProceed()) {
			XPatientB2bModifResponse response = (XPatientB2bModifResponse) ret.getObj();
			// Actions are consumed as they are handled: each is removed at the end of its
			// iteration, so the returned response's action list is empty once the loop completes.
			Iterator<XPatientB2bModifAction> actionsIterator = response.actions.iterator();
			while (actionsIterator.hasNext()) {
				XPatientB2bModifAction action = actionsIterator.next();
				if (action.executed) {
					monitor.log(Level.INFO, action.type + "...");
					if (action.infos != null) {
						for (String info : action.infos) {
							monitor.log(Level.INFO, info);
						}
					}
					if (action.success) {
						monitor.log(Level.INFO, action.type + " " + A_ETE_EXECUTE);
					} else if (action.questions != null && action.questions.size() > 0) {
						boolean allTrue = true;
						for (XQuestion question : action.questions) {
							boolean rep = monitor.askQuestion("Question", question.message);
							question.response = rep ? "O" : "N";
							monitor.log(Level.INFO, question.message);
							if (rep) {
								monitor.log(Level.INFO, Messages.getString("OUI"));
							} else {
								monitor.log(Level.SEVERE, Messages.getString("NON"));
							}
							if (!rep) {
								allTrue = false;
								break;
							}
						}
						if (allTrue) {
							// Resend with the answered questions
							XPatientB2bModif modif2 = modif.clone();
							// Earlier actions were already removed through the iterator, so the
							// clone carries the current action with its answers plus those not yet
							// seen. The recursive call's response replaces this one, and new
							// questions lead to further rounds.
							modif2.actions = response.actions;
							return send(monitor, modif2);
						}
					} else if (StringUtils.isNotBlank(action.errorMessage)) {
						// The " / " separators in the error text become indented new lines in the
						// log.
						String message = action.errorMessage.replace(" / ", "\n\t");
						monitor.log(Level.SEVERE, message);
						// Validation errors log only their message, without the not-executed
						// warning.
						if (action.type != XPatientB2bModifActionType.VALIDATION) {
							monitor.log(Level.WARNING, action.type + " " + NA_PAS_ETE_EXECUTE);
						}
					} else {
						monitor.log(Level.WARNING, action.type + " " + NA_PAS_ETE_EXECUTE);
					}
				} else {
					monitor.log(Level.WARNING, action.type + " " + NA_PAS_ETE_EXECUTE);
				}
				actionsIterator.remove();
			}
			return response;
		} else {
			monitor.log(Level.SEVERE, UNE_ERREUR_EST_SURVENUE);
			monitor.log(Level.SEVERE, ret.getStatus().getMessage());
		}
		return null;
	}

	/**
	 * Fires a modified notification so that listeners see the flag change.
	 */
	public void setDontSendToRamq(boolean dontSend) {
		this.dontSendToRamq = dontSend;
		checkModified();
	}

	public boolean isDontSendToRamq() {
		return dontSendToRamq;
	}    

	@Override
	public void quickActionPreInscrire() {
		try {
			// Notifications are suspended so the setter calls below do not each fire one. The
			// finally block re-enables them even if a setter throws.
			ObjectListenerManager.disable(this);
			setStatus(XInscriptionStatus.INSCRIT_NON_CONFIRME);
			setCategory(XInscriptionCategory.MF);
			setStartDate(LocalDate.today());
			setSiteFollow(SitePlugin.getDefault().getContextSite());
			setSiteFollowStartDate(LocalDate.today());
		} finally {
			ObjectListenerManager.enable(this, true);
		}
	}   

	@Override
	public void quickActionInscrire() {
		try {
			// Same as pre-registration, but with the confirmed status.
			ObjectListenerManager.disable(this);
			setStatus(XInscriptionStatus.INSCRIT_CONFIRME);
			setCategory(XInscriptionCategory.MF);
			setStartDate(LocalDate.today());
			setSiteFollow(SitePlugin.getDefault().getContextSite());
			setSiteFollowStartDate(LocalDate.today());
		} finally {
			ObjectListenerManager.enable(this, true);
		}      
	}

	@Override
	public void quickActionRenew() {
		// Edits the request's vulnerabilities directly, without touching the editable copy or
		// firing a notification. C10 entries whose end date is missing, or falls on or before
		// three months from today, get their end date replaced by the fixed value below.
		final LocalDate within3months = LocalDate.today().plusMonth(3);
		for (XVulnerability v : modif.getVulnerabilities()) {
			if (XDisabilityCode.C10.equals(v.disCode)) {
				if (v.getDateEnd() == null || v.getDateEnd().beforeOrEquals(within3months)) {
					v.dateEnd = LocalDate.from(1, 1, 1900);
				}
			}
		}
	}

	@Override
	public void quickActionCesser() {
		try {
			ObjectListenerManager.disable(this);
			// Ends the registration today with end reason CR1; the other fields are left as they
			// are.
			setStatus(XInscriptionStatus.NON_INSCRIT);
			setEndReason(XInscriptionEndReason.CR1);
			setEndDate(LocalDate.today());
		} finally {
			ObjectListenerManager.enable(this, true);
		}
	}

	@Override
	public void quickActionSupprimer() {
		// Clears the registration fields in both objects, and sets end reason DELETE_INSCRIPTION
		// and representative type SO.
		try {
			ObjectListenerManager.disable(this);
			setStatus(XInscriptionStatus.NON_INSCRIT);
			setCategory(null);
			setStartDate(null);
			setEndReason(XInscriptionEndReason.DELETE_INSCRIPTION);
			setEndDate(null);
			setSiteFollow(null);
			setSiteFollowStartDate(null);
			setVulnerability1Code(null);
			setVulnerability2Code(null);
			setVulnerability3Code(null);
			setVulnerability1Date(null);
			setVulnerability2Date(null);
			setVulnerability3Date(null);
			setPatientRepresentative(null);
			setPatientRepresentativeType(XPatientRepresentativeType.SO);
			setResident(null);
		} finally {
			ObjectListenerManager.enable(this, true);
		}
	}

	/**
     * Effacer n'est pas supprimer
     * 
     * Effacer, c'est enlever les informations a ramq et prendre la valeur du source (dans le cas ou une valeur est deja present)
     * mais on ne va pas enlever les valeurs deja existante dans le source
     * Considere comme "non inscrit", mais on ne supprime pas.
	 */
	@Override
	public void quickActionEffacer() {
		try {
			ObjectListenerManager.disable(this);
			setStatus(XInscriptionStatus.NON_INSCRIT);
			setCategory(null);
			setStartDate(null);
			XInscriptionEndReason modifEndReason = getEndReason();
			XInscriptionEndReason sourceEndReason = patient.getB2bInformation().getEndReason(); 
			// The end reason is reset to S_O only when both the current value and the source
			// patient's value are set and differ from S_O. Otherwise the current value stays; for
			// example, current CR1 with a null source keeps CR1.
			if (modifEndReason != null && modifEndReason != XInscriptionEndReason.S_O && sourceEndReason != null && sourceEndReason != XInscriptionEndReason.S_O) {
				setEndReason(XInscriptionEndReason.S_O);
			}
			setEndDate(null);
			setSiteFollow(null);
			setSiteFollowStartDate(null);
			setVulnerability1Code(null);
			setVulnerability2Code(null);
			setVulnerability3Code(null);
			setVulnerability1Date(null);
			setVulnerability2Date(null);
			setVulnerability3Date(null);
			setPatientRepresentative(null);
			// Read after setPatientRepresentative(null), which leaves the type untouched. The type
			// is then reset to SO under the same rule used for the end reason: both values set and
			// neither SO.
			XPatientRepresentativeType modifPatientRepresentativeType = getPatientRepresentativeType();
			XPatientRepresentativeType sourcePatientRepresentativeType = patient.getB2bInformation().getPatientRepresentativeType();
			if (modifPatientRepresentativeType != null && modifPatientRepresentativeType != XPatientRepresentativeType.SO && sourcePatientRepresentativeType != null && sourcePatientRepresentativeType != XPatientRepresentativeType.SO) {
				setPatientRepresentativeType(XPatientRepresentativeType.SO);
			}
			setResident(null);
		} finally {
			ObjectListenerManager.enable(this, true);
		}        
	}
}
