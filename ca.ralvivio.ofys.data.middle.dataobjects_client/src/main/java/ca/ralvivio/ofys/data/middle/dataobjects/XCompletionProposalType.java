/*
 * Lists the contexts in which text completion proposals are offered. Each constant carries an
 * integer id and a showInPreferences flag. The id is exposed through getValue and used by getType,
 * from and fromValue to find the constant again. Most constants override toString to return a
 * label read through Messages with a fixed key, while the search constants keep the enum's default
 * name. The lookups scan values() in declaration order and return null when no constant has the
 * requested id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XCompletionProposalType implements EnumWithValue<XCompletionProposalType>
{
	/**
	 * The only constant with a negative id; like the search constants, it is flagged false for
	 * preferences.
	 */
	EFORM_ADAPTER(                         -1, false)
	{
		@Override
		public String toString()
		{
			return Messages.getString("AUTRE_FORMULAIRE"); //$NON-NLS-1$
		}
	},
	PERSON_NOTE(                            1, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PERSONNE__NOTE"); //$NON-NLS-1$
		}
	},
	ADDRESS_NOTE(                           2, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ADDRESSE__NOTE"); //$NON-NLS-1$
		}
	},
	CONTACT_INFORMATION_NOTE(               3, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("COMMUNICATION__NOTE"); //$NON-NLS-1$
		}
	},
	PATIENT_APPOINTMENT_MESSAGE(            4, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PATIENT__MESSAGE_DU_RENDEZVOUS");    //$NON-NLS-1$
		}
	},
	FACILITY_NOTE(                        5, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ETABLISSEMENT__NOTE"); //$NON-NLS-1$
		}
	},
	APPOINTMENT_NOTE(                       6, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENDEZVOUS__NOTE"); //$NON-NLS-1$
		}
	},
	PATIENT_RECALL_REASON(                  7, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RAPPEL_DE_PATIENT__RAISON");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_SUBELEMENT_NOTE(              8, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ENCOUNTER_SUBELEMENT_NOTE");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_SOCIAL_HISTORY(               9, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_HISTOIRE_SOCIALE");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_OTHER_MEDICATION(             10, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_AUTRES_MEDICATION");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_MEDICAL_HISTORY(              11, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_HISTOIRE_MEDICALE");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_FAMILY_MEDICAL_HISTORY(       12, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_ANTECEDENTS_FAMILLIAUX");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_HABITUS_NOTE(                 13, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_HABITUS__NOTE"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_VACCINNE_NAME(                14, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_VACCIN__NOM"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_VACCINNE_NOTE(                15, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_VACCIN__NOTE"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_INTOLERANCE_NOTE(             16, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_INTOLERANCES__NOTE"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_INTOLERANCE_REACTION(         17, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_INTOLERANCES__REACTION");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_ONGOING_CONCERNS(             18, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_PREOCCUPATIONS_EN_COURS"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_REMINDERS(                    19, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_RAPPELS"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_NOTE(                         20, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_NOTE_CLINIQUE"); //$NON-NLS-1$
		}
	},
	CONSULTATION_NOTE(                      21, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CONSULTATION_NOTE");  //$NON-NLS-1$
		}
	},
	CONSULTATION_SERVICE(                   22, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CONSULTATION_SERVICE");  //$NON-NLS-1$
		}
	},
	PRESCRIPTION_STOP_REASON(               23, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PRESCRIPTION_RAISON_DE_DESACTIVATION"); //$NON-NLS-1$
		}
	},
	/**
	 * The only constant with a localized label other than EFORM_ADAPTER that is flagged false for
	 * preferences.
	 */
	PRESCRIPTION_RX_DETAILS(                24, false)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PRESCRIPTION_RX_DETAILS"); //$NON-NLS-1$
		}
	},
	PRESCRIPTION_NOTE(                      25, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PRESCRIPTION_NOTE"); //$NON-NLS-1$
		}
	},
	PRESCRIPTION_THERAPEUTIC_INTENT(        26, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PRESCRIPTION_TEXTE_DES_INTENTIONS_THERAPEUTICS"); //$NON-NLS-1$
		}
	},
	SCAN_IMAGE_NAME(                        27, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NUMERISATION__NOM_IMAGE"); //$NON-NLS-1$
		}
	},
	SCAN_NOTE(                              28, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NUMERISATION__NOTE"); //$NON-NLS-1$
		}
	},
	LABO_RESULT_NOTE(                       29, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RESULTAT_LABORATOIRE_NOTE"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_DIAGNOSTIC_NOTE(              30, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_DIAGNOSTIQUES__NOTE"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_INTERVENTION_NOTE(            31, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE_TRAITEMENTS_ET_CHIRURGIES__NOTE"); //$NON-NLS-1$
		}
	},
	LABO_SEARCH_TEST_TYPES(                 32, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RESULTATS_LABORATOIRE_RECHERCHE_DE_TYPES_DE_TEST");  //$NON-NLS-1$
		}
	},
	ENCOUNTER_REASON(                       33, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ENCOUNTER_REASON"); //$NON-NLS-1$
		}
	},
	BILLING_NOTE(                           34, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FACTURATION_NOTE"); //$NON-NLS-1$
		}
	},
	PATIENT_DIRECTIVE(                      35, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PATIENT__DIRECTIVE"); //$NON-NLS-1$
		}
	},
	/**
	 * The six search constants, through PATIENT_COMPLEX_SEARCH, have no toString override, so
	 * toString returns the constant name, such as "PATIENT_SEARCH". All six are flagged false.
	 */
	PATIENT_RECALL_SEARCH(                  36, false),
	SCAN_SEARCH(                            37, false),
	ENCOUNTER_SEARCH(                       38, false),
	PATIENT_SEARCH(                         39, false),
	PROFESSIONNAL_SEARCH(                   40, false),
    /**
     * Ids jump from 40 to 50, so 41 to 49 match no constant, and getType(45) returns null.
     */
    PATIENT_COMPLEX_SEARCH(                 50, false),
	/**
	 * OTHER uses the message key "AUTRE", while EFORM_ADAPTER uses "AUTRE_FORMULAIRE".
	 */
	OTHER(                                  51, true)
	{
		@Override
		public String toString()
		{
			return Messages.getString("AUTRE"); //$NON-NLS-1$
		}
	},
    TASK_NOTE(								52, true)
    {
		@Override
		public String toString()
		{
			return Messages.getString("TASK_NOTE"); //$NON-NLS-1$
		}
    },
    CHAT_NOTE(								53, true)
    {
		@Override
		public String toString()
		{
			return Messages.getString("CHAT_NOTE"); //$NON-NLS-1$
		}
    }, MESSAGERIE_TEXT(                     54, true){
    	@Override
		public String toString()
		{
			return Messages.getString("MESSAGERIE_TEXT"); //$NON-NLS-1$
		}
    },
	APPOINTMENT_STATUS_NOTE( 				55, true) {
		@Override
		public String toString() {
			return Messages.getString("RENDEZVOUS_STATUS_NOTE"); //$NON-NLS-1$
		}
	},
	POSTIT_NOTE(							56, true) {
		@Override
		public String toString() {
			return Messages.getString("POSTIT_NOTE"); //$NON-NLS-1$
		}
	},
	SUJET_CVFAX( 							57, true) {
		@Override
		public String toString() {
			return Messages.getString("SUJET_CVFAX"); //$NON-NLS-1$
		}
	},
	TEXT_CVFAX( 							58, true) {
		@Override
		public String toString() {
			return Messages.getString("TEXT_CVFAX"); //$NON-NLS-1$
		}
	};

	/**
	 * Unique across all fifty constants (-1, 1 to 40, 50 to 58), so each lookup can match at most
	 * one constant.
	 */
	public final int id;
	/**
	 * True for every constant except EFORM_ADAPTER, PRESCRIPTION_RX_DETAILS and the six search
	 * constants.
	 */
	public final boolean showInPreferences;

	XCompletionProposalType(int id, boolean showInPreferences)
	{
		this.id = id;
		this.showInPreferences = showInPreferences;
	}

	@Override
	public int getValue()
	{
		return id;
	}

	/**
	 * Takes a primitive int, so it needs no null check. getType(24) returns
	 * PRESCRIPTION_RX_DETAILS, while getType(0) finds no match and returns null.
	 */
	public static XCompletionProposalType getType(int type)
	{
		// values() returns a new array on every call, so each lookup allocates and then scans up
		// to fifty entries.
		for(XCompletionProposalType xcpt: XCompletionProposalType.values())
		{
			if(xcpt.getValue() == type)
			{
				return xcpt;
			}
		}

		return null;
	}

	public static XCompletionProposalType from(final Integer value)
	{
		// A null value skips the scan and returns null; any other value gives the same result as
		// getType.
		if(value != null){
			for(XCompletionProposalType e : XCompletionProposalType.values())
			{
				// The Integer is unboxed, so ids are compared as numbers, not as references.
				if(e.id == value)
				{
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XCompletionProposalType fromValue(final Integer id) {
		// Delegates to the static lookup, so the constant this is called on has no effect on the
		// result.
		return XCompletionProposalType.from(id);
	}
}
