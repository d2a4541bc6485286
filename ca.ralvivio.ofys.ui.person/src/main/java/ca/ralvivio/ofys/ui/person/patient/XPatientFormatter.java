/*
 * Builds display text for a patient. formatComplete assembles a multi-line summary (birth date,
 * sex and age, record and health insurance numbers, address, contacts, treating professional,
 * enrolment codes and note) and hides sections according to the session user's consent entry on
 * the patient. The two format overloads produce one line: first and last name, optionally followed
 * by the health insurance number and the record number. All methods are static and keep no state,
 * but formatComplete reads the logged-in user from the application session, so a session must
 * exist when it runs.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectListReader;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.List;

public class XPatientFormatter {

	public static String formatComplete(IPatient patient) {

		// The session user's id is matched against each consent's anchor user to find the entry
		// that governs what this user may see.
		Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();

		// With no consent entries every section is shown. Once any entry exists, visibility
		// depends on the entry for this user, and if none matches, checkDroit stays false and
		// every show flag below becomes false.
		boolean showToAll = true;
		XConsentement consent = null;
		if(!patient.getConsentement().isEmpty()) {
			showToAll = false;
			IEditableDataObjectListReader<XConsentement> consentements = patient.getConsentement();
			for (int i = 0; i < consentements.size(); i++) {
				XConsentement consentement = consentements.get(i);
				if(consentement.getIdUserAnchor().equals(idUser)) {
					consent = consentement;
					break;
				}
			}
		}

		boolean checkDroit = false;
		if(!showToAll && consent != null)
			checkDroit = true;

		// checkDroit keeps a null consent from being dereferenced: the right checks run only when
		// a matching entry was found.
		boolean showPatient = showToAll || (checkDroit == true && consent.hasRightPatient());
		boolean showPatientOther = showToAll || (checkDroit == true && consent.hasRightPatientOther());
		boolean showAddress = showToAll || (checkDroit == true && consent.hasRightAddres());
		boolean showComm = showToAll || (checkDroit == true && consent.hasRightComm());

		StringBuilder sb = new StringBuilder(100);
		String age = "";
		String ddn = "";
		if(patient.getBirthDate() != null) {
			ddn = LocalDateFormat.format(patient.getBirthDate(), FormatDateProvider.getFormatDate().toString());
			LocalDate now = LocalDate.today();
			// Under one year old (getAge() returns 0) the age is expressed in months and days,
			// otherwise in years and months, always relative to today.
			age = " - "+(patient.getAge() == 0 ? Age.formatMonthDay(patient.getBirthDate(), now) : Age.formatYearMonth(patient.getBirthDate(), now));
		}
		String sexe = "";
		if(patient.getGender() != null)
			sexe = " ("+patient.getGender()+")";
		// The first line is written when either the birth date or the sex is known; age is only
		// ever set together with the birth date.
		if(StringUtils.isNotEmpty(sexe) || StringUtils.isNotEmpty(ddn))
			sb.append(ddn).append(sexe).append(age).append("\n");

		String expCam = "";
		if(StringUtils.isNotEmpty(patient.getExpirationCAM()))
			expCam = " ("+patient.getFormatedExpirationCAM()+")";
		if(showPatient)
			sb.append(patient.getPatientRecordNumber()).append(", ").append(patient.getFormatedHealthInsuranceNumber()).append(expCam).append("\n");

		//Adresse
		List<String> lstData = new ArrayList<String>();
		if(showAddress) {
			if(StringUtils.isNotEmpty(patient.getStreet()))
				lstData.add(patient.getStreet());
			if(patient.getCity() != null && StringUtils.isNotEmpty(patient.getCity().getName()))
				lstData.add(patient.getCity().getName());
			if(StringUtils.isNotEmpty(patient.getPostalCode())) {
				String p;
				// A six-character postal code is split after the third character, so H2X1Y4
				// becomes H2X 1Y4; other lengths are kept as entered.
				if(patient.getPostalCode().length() == 6)
					p = patient.getPostalCode().substring(0, 3)+" "+patient.getPostalCode().substring(3);
				else
					p = patient.getPostalCode();
				lstData.add(p);
			}
			// The address line is appended whenever the section is visible, even when no part was
			// present, with the address note after a colon.
			sb.append(new JoinList(", ", lstData).toString()).append(StringUtils.isNotEmpty(patient.getNoteAddress()) ? ": "+patient.getNoteAddress() : "").append("\n");
		}

		//Communications
		if(showComm) {
			List<String> lstContacts = new ArrayList<String>();
			if(StringUtils.isNotEmpty(patient.getFirstContactInformationContact())) {
				String c = patient.getFirstContactInformationContact().trim();
				// A ten-digit value is shown as a phone number, so 5145551234 becomes
				// (514)555-1234; any other length or non-numeric value is left as entered.
				if(c.length() == 10 && NumberUtils.isNumber(c)) {
					c = "("+c.substring(0, 3)+")"+c.substring(3, 6)+"-"+c.substring(6, 10);
				}
				if(StringUtils.isNotEmpty(patient.getFirstContactInformationNote()))
					c += ": "+patient.getFirstContactInformationNote();
				lstContacts.add(c);
			}
			if(StringUtils.isNotEmpty(patient.getSecondContactInformationContact())) {
				// Unlike the first contact, this value is not trimmed before the length check, so
				// surrounding spaces keep it from being reformatted.
				String c = patient.getSecondContactInformationContact();
				if(c.length() == 10 && NumberUtils.isNumber(c)) {
					c = "("+c.substring(0, 3)+")"+c.substring(3, 6)+"-"+c.substring(6, 10);
				}
				if(StringUtils.isNotEmpty(patient.getSecondContactInformationNote()))
					c += ": "+patient.getSecondContactInformationNote();
				lstContacts.add(c);
			}
			// No newline follows the contacts; each later section begins with its own leading
			// newline.
			sb.append(new JoinList(", ", lstContacts).toString());
		}

		//mdTx
		if(showPatient) {
			String mdtx = "";
	        // The professional is looked up whenever showPatient holds, but the name is only
	        // appended when showPatientOther is also granted.
	        XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(patient.getTreatingProfessionnal());
	        if(prof != null) {
	        	mdtx = "\nMD: "+prof.getName();
	        }
	        if(showPatientOther) {
				sb.append(mdtx);
				String inscrit = "";
				// Only a confirmed enrolment prints the three disability codes; a missing code
				// falls back to C00 so the pattern always has three parts.
				if(XInscriptionStatus.INSCRIT_CONFIRME.equals(patient.getB2bStatus())) {
					String code1 = patient.getB2bDisabilityCode1() == null ? XDisabilityCode.C00.getCode2chifres() : patient.getB2bDisabilityCode1().getCode2chifres();
					String code2 = patient.getB2bDisabilityCode2() == null ? XDisabilityCode.C00.getCode2chifres() : patient.getB2bDisabilityCode2().getCode2chifres();
					String code3 = patient.getB2bDisabilityCode3() == null ? XDisabilityCode.C00.getCode2chifres() : patient.getB2bDisabilityCode3().getCode2chifres();
					inscrit = "\n"+Messages.getString("INSCRIT")+" ("+code1+"-"+code2+"-"+code3+")";
				}
				sb.append(inscrit);
	        }
		}

		// The free-text note is set apart from the summary by a dashed line.
		if(showPatientOther && StringUtils.isNotEmpty(patient.getNote()))
			sb.append("\n----------------------------\n").append(patient.getNote());

		return sb.toString();
	}

	/**
	 * Throws NullPointerException for a null patient. A null formatted number is left out of the
	 * format string even when requested, so no placeholder is created for it.
	 */
	public static String format(XPatient patient, boolean includeNam, boolean includeRecordNumber) {
		if(patient == null)
			throw new NullPointerException("patient");
		String nam = patient.getFormatedHealthInsuranceNumber();
		String rec = patient.getFormatedPatientRecordNumber();
		String format = "%s %s";
		if(includeNam && nam != null) {
			format += " %s";
		}
		if(includeRecordNumber && rec != null) {
			format += " %s";
		}
		// The third placeholder holds the NAM only when it is included, otherwise the record number
		return String.format( format, patient.getFirstName(), patient.getLastName(), includeNam && nam != null ? nam : rec, rec);
	}

	/**
	 * Uses the raw record number rather than the formatted one. When the record number is excluded
	 * or null, String.format simply ignores the extra argument.
	 */
	public static String format(IPatient patient, boolean includeRecordNumber) {
		if(patient == null)
			throw new NullPointerException("patient");
		String rec = patient.getPatientRecordNumber();
		String format = "%s %s";
		if(includeRecordNumber && rec != null) {
			format += " %s";
		}
		return String.format( format, patient.getFirstName(), patient.getLastName(), rec);
	}

}
