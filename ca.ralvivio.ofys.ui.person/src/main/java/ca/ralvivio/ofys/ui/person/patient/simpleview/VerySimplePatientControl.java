/*
 * Fills the fields of the simple patient form from getPatient(). With no patient every field is
 * cleared and printing is disabled. Otherwise names, gender, birthdate, age, address, identifiers,
 * contacts and email are set, and consent rules decide which groups stay visible. Each call then
 * starts loading the patient's flags and passes the patient to the record-number label. getAge
 * builds the age text from the birthdate and either today or the date of death, and
 * getMaskByContactType picks how each contact value is formatted.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class VerySimplePatientControl extends BaseVerySimplePatientControl {

	
	private static final String MOIS = " " + Messages.getString("MOIS").toLowerCase();
	private static final String ANS = " " + Messages.getString("Client.AGE_ANS").toLowerCase();
	/**
	 * Singular unit taken from the same message as ANS, with every lowercase "s" removed.
	 */
	private static final String AN = " " + Messages.getString("Client.AGE_ANS").replace("s", "").toLowerCase();
	
	private static final Logger logger = Logger.getLogger(VerySimplePatientControl.class.getName());
	
	
	public VerySimplePatientControl(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit);
	}

	@Override
	public void showDataObject() {
		if (isDisposed()) return;
		IPatient patient = getPatient();
		// A patient that is not an XPatient is only reported and is still displayed; the consent
		// checks below are skipped for it, so it shows all groups.
		if (!(patient instanceof XPatient) && patient != null) {
			new Exception("patient pas instance of XPatient").printStackTrace();
		}
		if (patient == null) {
			txtFirstName.clear();
			txtLastName.clear();
			cmbGender.setText(null);
			txtBirthDate.setText(null);
			lblAge.setText(null);
			lblAge.setToolTipText(AGE);
			txtNote.setText(null);
			txtPostalCode.setText(null);
			txtStreet.clear();
			cmbCity.clear();
			cmbCountry.clear();
			cmbProvince.clear();
			txtPatientRecordNumber.clear();
			txtHealthInsuranceNumber.clear();
			txtExpirationCAM.clear();
			txtPhone.clear();
			txtPhone2.clear();
			lblcourriel.setText("");
			lblMessagerie.setVisible(false);
			btnPrint.setEnabled(false);
		} else {
			txtFirstName.setText(patient.getFirstName());
			txtLastName.setText(patient.getLastName());
			cmbGender.setText(getGender(patient).toString());
			txtBirthDate.setText(patient.getBirthDate() == null ? null : LocalDateFormat.format(patient.getBirthDate(),  FormatDateProvider.getFormatDate().toString()));
			String age = getAge(patient);
			lblAge.setText(age);
			// For a deceased patient the age tooltip names the inactive reason, plus the death
			// date when one is recorded.
			if (XPatientInactiveRaison.DCD.equals(patient.getInactiveRaison())) {
				String dateDeces = "";
				if (patient.getInactiveDate() != null) {
					dateDeces = " " +  LocalDateFormat.format(LocalDate.from(patient.getInactiveDate()),  FormatDateProvider.getFormatDate().toString());
				}
				lblAge.setToolTipText(XPatientInactiveRaison.DCD.toString() + dateDeces);
			} else {
				lblAge.setToolTipText(AGE);
			}
			txtNote.setText(patient.getNote());
			
			boolean showPatient = true;
			boolean showPatientOther = true;
			boolean showAddress = true;
			boolean showComm = true;
			
			
			
			// With consents present, only the consent anchored to the current user grants visibility
			boolean showToAll = true;
			XConsentement consent = null;
			if (patient instanceof XPatient) {
				Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
				XPatient xsp = (XPatient) patient;
				if (!xsp.getConsentement().isEmpty()) {
					showToAll = false;
					for (XConsentement c: xsp.getConsentement()) {
						if (c.getIdUserAnchor().equals(idUser)) {
							consent = c;
							break;
						}
					}
				}
			}
			
			// checkDroit is true only when consents exist and one of them belongs to the current
			// user; it also keeps the consent calls below from running on a null consent. Example:
			// two consents, neither for this user, make all four flags false, hiding the address,
			// identifier and contact fields and the print button.
			boolean checkDroit = false;
			if (!showToAll && consent != null) {
				checkDroit = true;
			}
			showPatient = showToAll || (checkDroit && consent.hasRightPatient());
			showPatientOther = showToAll || (checkDroit && consent.hasRightPatientOther());
			showAddress = showToAll || (checkDroit && consent.hasRightAddres());
			showComm = showToAll || (checkDroit && consent.hasRightComm());
			
		
			// Values are written even when their group is hidden, so hidden widgets still hold the
			// patient's data.
			txtPostalCode.setText(patient.getPostalCode());
			txtPostalCode.setVisible(showAddress);
			txtStreet.setText(patient.getStreet());
			txtStreet.setVisible(showAddress);
			cmbCity.setText(patient.getCity() == null ? null : patient.getCity().getName());
			cmbCity.setVisible(showAddress);
			cmbCountry.setText(patient.getCountry() == null ? null : patient.getCountry().getName());
			cmbCountry.setVisible(showAddress);
			cmbProvince.setText(patient.getProvince() == null ? null : patient.getProvince().getName());
			cmbProvince.setVisible(showAddress);
			txtPatientRecordNumber.setText(patient.getPatientRecordNumber());
			txtPatientRecordNumber.setVisible(showPatient);
			txtHealthInsuranceNumber.setText(patient.getFormatedHealthInsuranceNumber());
			txtHealthInsuranceNumber.setVisible(showPatient);
			txtExpirationCAM.setText(patient.getExpirationCAM());
			txtExpirationCAM.setVisible(showPatient);
			// Without a first contact the phone mask is used; the masked contact and its note are
			// joined with ", ".
			txtPhone.setText(new JoinList(", " , getMaskByContactType(patient.getFirstContactInformation() == null ?  XContactInformation.CONTACT_TYPE_PHONE : patient.getFirstContactInformation().getTypeContact()).apply(patient.getFirstContactInformationContact()), patient.getFirstContactInformationNote()).toString());
			txtPhone.setVisible(showComm);
			txtPhone2.setText(new JoinList(", ", getMaskByContactType(patient.getSecondContactInformation() == null ?  XContactInformation.CONTACT_TYPE_PHONE : patient.getSecondContactInformation().getTypeContact()).apply(patient.getSecondContactInformationContact()),  patient.getSecondContactInformationNote()).toString());
			txtPhone2.setVisible(showComm);
			// An empty main email shows the COURRIEL_PRINC_ABSENT message instead of a blank.
			lblcourriel.setText(StringUtils.isEmpty(patient.getEmailPrincContact()) ? Messages.getString("COURRIEL_PRINC_ABSENT"):  patient.getEmailPrincContact());
			lblcourriel.setVisible(showComm);
			lblMessagerie.setVisible(showComm && StringUtils.isNotEmpty(patient.getCell()));

			btnPrint.setEnabled(true);
			// Printing is enabled for any loaded patient but visible only when there are no
			// consents or the user's consent grants all four rights.
			btnPrint.setVisible(showToAll || (checkDroit && showComm && showAddress && showPatient && showPatientOther));
			
		}
		refreshFlags(patient);
		
		lblPatientRecordNumber.setPatient(patient);
	}


	/**
	 * Falls back to INCONNU both for an empty gender and for a value Gender.from does not map, so
	 * the toString call in showDataObject never gets null from here.
	 */
	private XPerson.Gender getGender(IPatient patient) {
		XPerson.Gender gender;
		if (StringUtils.isEmpty(patient.getGender())) {
			gender = XPerson.Gender.INCONNU;
		} else {
			gender = XPerson.Gender.from(patient.getGender());
		}
		if (gender == null)  {
			gender = XPerson.Gender.INCONNU;
		}
		return gender;
	}


	/**
	 * Whole years are shown once at least one year has passed, with the singular unit for exactly
	 * 1 and the plural above that. Under a year the month difference is shown instead: yearDiff 0
	 * and monthDiff 7 give "7" plus MOIS. A deceased patient with an inactive date is aged at that
	 * date and gets " (DCD)" appended.
	 */
	private String getAge(IPatient patient) {
		if (patient == null || patient.getBirthDate() == null) return null;
		boolean isDcd = XPatientInactiveRaison.DCD.equals(patient.getInactiveRaison()) && patient.getInactiveDate() != null;
		IPartialDate dateDecesOrToday;
		if (isDcd) {
			dateDecesOrToday = patient.getInactiveDate();
			
		} else {
			dateDecesOrToday = LocalDate.today();
		}
		if (dateDecesOrToday == null) return null; // DCD, il faut inactive date
		final int yearDiff = LocalDate.from(dateDecesOrToday).getYearDiff(patient.getBirthDate());
		String text;
		if (yearDiff > 0) {
			text = String.valueOf(yearDiff) + (yearDiff > 1 ? ANS : AN);
		} else {
			final int monthDiff = LocalDate.from(dateDecesOrToday).getMonthDiff(patient.getBirthDate());
			text = String.valueOf(monthDiff) + MOIS;
		}
		if (isDcd) {
			text += " (DCD)";
		}
		return text;
	}

	/**
	 * A null patient, or one without an id, gets empty flags at once. Otherwise the fetch waits 50
	 * ms and runs only if the patient is still the current one, so switching patients quickly
	 * requests flags just for the last one. Failures are logged and shown in the flags composite.
	 */
	private void refreshFlags(final IPatient patient) {
		if (patient == null || patient.getId() == null) {
			flagsCallbackComposite.showLoadedCompositeInSwtThread(new ReturnObject(new XPatientFlags()));
			return;
		}
		
		Display.getDefault().timerExec(50, new Runnable() {

			@Override
			public void run() {
				if (patient != null && patient.equals(getPatient()) && patient.getId() != null) {
					flagsCallbackComposite.showLoadingComposite();
					try {
						PatientAccessorClient.getInstance().getPatientFlag(Application.get().getGlobalInstances().getSession(), patient.getId(), flagsCallbackComposite.getCallback());
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Erreur", e);
						flagsCallbackComposite.showErrorComposite(Messages.getString("ERREUR"), e);
					}
				}
			}
		});
	}
	
	
	/**
	 * Null or unlisted types use standardText. Emails are tested before phones, so a type in both
	 * sets gets the lowercase mask.
	 */
	private MyMask getMaskByContactType(final Integer type) {
		if (type == null) {
			return MyMasks.standardText;
		}
		if (XContactInformation.CONTACT_EMAILS_TYPES.contains(type)) {
			return MyMasks.standardTextLower;
		}
		if (XContactInformation.CONTACT_PHONE_TYPES.contains(type)) {
			return MyMasks.phoneNumber;
		}
		return MyMasks.standardText;
	}
}
