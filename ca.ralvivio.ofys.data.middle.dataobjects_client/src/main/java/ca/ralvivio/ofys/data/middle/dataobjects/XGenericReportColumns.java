package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * Fields a generic report can show; value is the bracketed token, textKey the message key for the
 * display text.
 */
public enum XGenericReportColumns {
	DATE_AAAAMMJJ_SLASH("[date_aaaa/mm/jj]", "DATE_AAAA_MM_JJ"), //$NON-NLS-1$ //$NON-NLS-2$
	HEURE_HHMM("[heure_hh:mm]", "HEURE_HH_MM"), //$NON-NLS-1$ //$NON-NLS-2$
	NOM("[nom]", "NOM_PRENOM"), //$NON-NLS-1$ //$NON-NLS-2$
	PRENOM("[prenom]", "PRENOM"), //$NON-NLS-1$ //$NON-NLS-2$
	NOM_FAMILLE("[nom_famille]", "NOM"), //$NON-NLS-1$ //$NON-NLS-2$
	AGE("[age]", "AGE"), //$NON-NLS-1$ //$NON-NLS-2$
	SEXE("[sexe]", "SEXE"), //$NON-NLS-1$ //$NON-NLS-2$
	NAM("[nam]", "ASSURANCE_MALADIE"), //$NON-NLS-1$ //$NON-NLS-2$
	CAM_EXP("[cam_exp]", "EXPIRATION_CAM"), //$NON-NLS-1$ //$NON-NLS-2$
	NO_DOSSIER("[nodossier]", "NO_DOSSIER"), //$NON-NLS-1$ //$NON-NLS-2$
	DATE_NAISSANCE("[datenaissance]", "DATE_DE_NAISSANCE"), //$NON-NLS-1$ //$NON-NLS-2$
	PERE("[pere]", "PERE"), //$NON-NLS-1$ //$NON-NLS-2$
	MERE("[mere]", "MERE"), //$NON-NLS-1$ //$NON-NLS-2$
	CONJOINT("[conjoint]", "NOM_CONJOINT"), //$NON-NLS-1$ //$NON-NLS-2$
	NOTE("[note]", "NOTE"), //$NON-NLS-1$ //$NON-NLS-2$
	MESSAGE_RENDEZ_VOUS("[message_rendez_vous]", "MESSAGE_RENDEZVOUS"), //$NON-NLS-1$ //$NON-NLS-2$
	ETAB("[etab]", "ETABLISSEMENT"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Constants built without a textKey must override toString, because the shared toString looks
	 * up Messages.getString(textKey) and textKey is null for them.
	 */
	ETAB_PHONE("[etab_phone]") {

		public String toString() {
			// Joins two message texts, lower-casing the second.
			return Messages.getString("ETABLISSEMENT") + " " + Messages.getString("TELEPHONE").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	PROF_NOM("[prof_nom]", "PROF_TX"), //$NON-NLS-1$ //$NON-NLS-2$
	PROF_CODE("[prof_code]", "CODE_PROFESSIONNEL"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR("[addr]", "ADRESSE"), //$NON-NLS-1$ //$NON-NLS-2$
	TELEPHONE("[telephone]", "TELEPHONE"), //$NON-NLS-1$ //$NON-NLS-2$
	TELEPHONE_NOTE("[pat_phone_patient_note]") { //$NON-NLS-1$

		@Override
		public String toString() {
			return Messages.getString("TELEPHONE") + " - " + Messages.getString("NOTE"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	TELEPHONE2("[telephone2]") { //$NON-NLS-1$

		@Override
		public String toString() {
			return Messages.getString("TELEPHONE") + " 2"; //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	TELEPHONE2_NOTE("[pat_phone_patient2_note]") {

		@Override
		public String toString() {
			return Messages.getString("TELEPHONE") + " 2 - " + Messages.getString("NOTE"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	TELEPHONE3("[telephone3]") {//$NON-NLS-1$

		@Override
		public String toString() {
			return Messages.getString("TELEPHONE") + " 3"; //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	TELEPHONE3_NOTE("[pat_phone_patient3_note]") {

		@Override
		public String toString() {
			return Messages.getString("TELEPHONE") + " 3 - " + Messages.getString("NOTE"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	},
	ADDR_VILLE("[addr_ville]", "VILLE"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR_PAYS("[addr_pays]", "PAYS"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR_NOTE("[addr_note]", "ADDRESSE__NOTE"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR_CODE_POSTAL("[addr_code_postal]", "CODE_POSTAL"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR_PROVINCE("[addr_province]", "PROVINCE"), //$NON-NLS-1$ //$NON-NLS-2$
	ADDR_RUE("[addr_rue]", "RUE"), //$NON-NLS-1$ //$NON-NLS-2$
	NO_DOSSIER_HOPITAL("[no_dossier_hopital]", "NUMERO_DOSSIER_ETABLISSEMENT"),//$NON-NLS-1$ //$NON-NLS-2$

	;

	public final String value;

	private final String textKey;

	/**
	 * Leaves textKey null; every constant built this way needs its own toString.
	 */
	private XGenericReportColumns(String value) {
		this(value, null);
	}

	private XGenericReportColumns(String value, String textKey) {
		this.value = value;
		this.textKey = textKey;
	}

	/**
	 * Display text is looked up from Messages on each call, not stored.
	 */
	@Override
	public String toString() {
		return Messages.getString(this.textKey);
	}
}
