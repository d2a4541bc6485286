/*
 * Fields that can appear in an appointment's display format, each tied to a message key. toString
 * looks the key up through Messages, so callers see the localized label and not the constant name.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public enum AppointmentFormatField {
	TIME("HEURE_DU_RENDEZ_VOUS"),
	DURATION("DUREE_DU_RENDEZ_VOUS"),
	NOTE("NOTE_DU_RENDEZ_VOUS"),
	STATUS("ETAT_DU_RENDEZVOUS"),
	PATIENT_STATUS("ETAT_DU_PATIENT"),
	PATIENT_NAME("NOM_DU_PATIENT"),
	PATIENT_NAME_BIRTHDATE_SEX("NOM2_DU_PATIENT"),
	PATIENT_NAM("NAM_DU_PATIENT"),
	PATIENT_NO("NO_DOSSIER_DU_PATIENT"),
	PATIENT_PHONE1("CONTACT1_DU_PATIENT"),
	PATIENT_PHONE2("CONTACT2_DU_PATIENT"),
	PATIENT_STATUS_B2B("STATUS_B2B_DU_PATIENT"),
	PATIENT_NAM_EXP("NAM_EXP_DU_PATIENT"),
	PATIENT_TREATING_PROF("NOM_MEDECIN_DE_FAMILLE");

	private final String key;
	/**
	 * Falls back to the constant's own name as key; each constant declared here passes an explicit
	 * key instead.
	 */
	AppointmentFormatField() {
		key = name();
	}
	AppointmentFormatField(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return Messages.getString(key);
	}
}
