/*
 * Lists the fields an export can contain, each paired with a display label that Messages.getString
 * resolves from a key once, when the enum is initialized.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.export;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public enum XExportableField {
	FIRST_NAME("PRENOM"),
	LAST_NAME("NOM"),
	SEX("SEXE"),
	BIRTH_DATE("DATE_DE_NAISSANCE"),
	HIN("NAM"),
	RECORDNUMBER("NO_DOSSIER"),
	TREATING_PROFESSIONNAL("PROFESSIONNEL_TRAITANT"),
	LAST_APPOINTMENT_DATE("DATE_DU_DERNIER_RENDEZ_VOUS"),
	NEXT_APPOINTMENT_DATE("DATE_DU_PROCHAIN_RENDEZ_VOUS"),
	NEXT_PATIENT_RECALL_DATE("DATE_DU_PROCHAIN_RAPPEL_DE_RENDEZ_VOUS"),
	SITE("SITE"),
	NOTE("NOTE"),
	IDENTIFIERS("IDENTIFICATEURS"),
	CONTACTS("CONTACTS"),
	ADDRESSES("ADRESSES"),
	IS_SCANNED("DOSSIER_NUMERISE"),
	MOTHER_NAME("NOM_MERE"),
	FATHER_NAME("NOM_PERE"),
	TUTOR_NAME("NOM_DU_TUTEUR"),

	;
	private String text;

	/**
	 * The key is looked up at class initialization, so the label never changes at runtime.
	 */
	XExportableField(String key) {
		this.text = Messages.getString(key);
	}

	/**
	 * Returns the resolved label rather than the constant name, so any code that uses toString
	 * gets text, not an identifier.
	 */
	@Override
	public String toString() {
		return this.text;
	}
}
