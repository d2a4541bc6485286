/*
 * Lists professional specialities, each with an int value, a two-character code and a message key.
 * getName and toString turn the key into display text through Messages on every call, and
 * valueOf(int) maps a stored int back to a constant by scanning them all. The values run from 0 to
 * 58 without gaps in declaration order. The codes match them only up to "46" and then skip ahead,
 * so value and code must not be treated as interchangeable.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XProfessionnalSpeciality implements EnumWithValue {
	/**
	 * Each constant takes its value, its code and its message key, in that order; the value is
	 * what valueOf(int) matches.
	 */
	SPECIALITY_NONE(
			0,
			"00",
			"AUCUNE_SPECIALITE_EN_PARTICULIER"),
	ALLERGY_AND_CLINICAL_IMMUNOLOGY_SPECIALITY(
			1,
			"01",
			"ALLERGIE_ET_IMMUNOLOGIE_CLINIQUE"),
	ANATOMO_PATHOLOGIE_SPECIALITY(
			2,
			"02",
			"ANATOMOPATHOLOGIE"),
	ANAESTHESIA_REANIMATION_SPECIALITY(
			3,
			"03",
			"ANESTHESIEREANIMATION"),
	MEDICAL_MICROBIOLOGY_AND_INFECTIOLOGIE_SPECIALITY(
			4,
			"04",
			"MICROBIOLOGIE_MEDICALE_ET_INFECTIOLOGIE"),
	MEDICAL_BIOCHEMISTRY_SPECIALITY(
			5,
			"05",
			"BIOCHIMIE_MEDICALE"),
	CARDIOLOGY_SPECIALITY(
			6,
			"06",
			"CARDIOLOGIE"),
	GENERAL_SURGERY_SPECIALITY(
			7,
			"07",
			"CHIRURGIE_GENERALE"),
	ORTHOPEDIC_SURGERY_SPECIALITY(
			8,
			"08",
			"CHIRURGIE_ORTHOPEDIQUE"),
	PLASTIC_SURGERY_SPECIALITY(
			9,
			"09",
			"CHIRURGIE_PLASTIQUE"),
	THORACIC_SURGERY_SPECIALITY(
			10,
			"10",
			"CHIRURGIE_THORACIQUE"),
	DERMATOLOGY_SPECIALITY(
			11,
			"11",
			"DERMATOLOGIE"),
	GASTRO_ENTEROLOGY_SPECIALITY(
			12,
			"12",
			"GASTROENTEROLOGIE"),
	GYNAECOLOGY_SPECIALITY(
			13,
			"13",
			"GYNECOLOGIE"),
	OBSTETRICS_GYNAECOLOGY_SPECIALITY(
			14,
			"14",
			"OBSTETRIQUEGYNECOLOGIE"),
	HEMATOLOGY_SPECIALITY(
			15,
			"15",
			"HEMATOLOGIE"),
	HYGIENE_AND_PUBLIC_HEALTH_SPECIALITY(
			16,
			"16",
			"HYGIENE_ET_SANTE_PUBLIQUE"),
	PNEUMOLOGY_SPECIALITY(
			17,
			"17",
			"PNEUMOLOGIE"),
	INTERNAL_MEDICINE_SPECIALITY(
			18,
			"18",
			"MEDECINE_INTERNE"),
	PHYSIATRIE_SPECIALITY(
			19,
			"19",
			"PHYSIATRIE"),
	NEURO_SURGERY_SPECIALITY(
			20,
			"20",
			"NEUROCHIRURGIE"),
	NEUROPSYCHIATRY_SPECIALITY(
			21,
			"21",
			"NEUROPSYCHIATRIE"),
	NEUROLOGY_SPECIALITY(
			22,
			"22",
			"NEUROLOGIE"),
	OBSTETRICS_SPECIALITY(
			23,
			"23",
			"OBSTETRIQUE"),
	OPHTHALMOLOGY_SPECIALITY(
			24,
			"24",
			"OPHTALMOLOGIE"),
	OTORHINOLARYNGOLOGY_SPECIALITY(
			25,
			"25",
			"OTORHINOLARYNGOLOGIE"),
	CLINICAL_PATHOLOGY_SPECIALITY(
			26,
			"26",
			"PATHOLOGIE_CLINIQUE"),
	PEDIATRY_SPECIALITY(
			27,
			"27",
			"PEDIATRIE"),
	PSYCHIATRY_SPECIALITY(
			28,
			"28",
			"PSYCHIATRIE"),
	DIAGNOSTIC_RADIOLOGY_SPECIALITY(
			29,
			"29",
			"RADIOLOGIE_DIAGNOSTIQUE"),
	RADIO_ONCOLOGY_SPECIALITY(
			30,
			"30",
			"RADIOONCOLOGIE"),
	UROLOGY_SPECIALITY(
			31,
			"31",
			"UROLOGIE"),
	CARDIOVASCULAR_AND_THORACIC_SURGERY_SPECIALITY(
			32,
			"32",
			"CHIRURGIE_CARDIOVASC_ET_THORACIQUE"),
	NUCLEAR_MEDICINE_SPECIALITY(
			33,
			"33",
			"MEDECINE_NUCLEAIRE"),
	NEPHROLOGY_SPECIALITY(
			34,
			"34",
			"NEPHROLOGIE"),
	ENDOCRINOLOGY_SPECIALITY(
			35,
			"35",
			"ENDOCRINOLOGIE"),
	RHEUMATOLOGY_SPECIALITY(
			36,
			"36",
			"RHUMATOLOGIE"),
	ELECTROENCEPHALOGRAPHY_SPECIALITY(
			37,
			"37",
			"ELECTROENCEPHALOGRAPHIE"),
	COMMUNITY_HEALTH_SPECIALITY(
			38,
			"38",
			"SANTE_COMMUNAUTAIRE"),
	FAMILY_MEDICINE_SPECIALITY(
			39,
			"39",
			"MEDECINE_FAMILIALE"),
	ULTRASONOGRAPHY_SPECIALITY(
			40,
			"40",
			"ULTRASONOGRAPHIE"),
	ROTATORY_INTERNAT_SPECIALITY(
			41,
			"41",
			"INTERNAT_ROTATOIRE"),
	MIXED_INTERNAT_MULTIDISCIPLINARY_SPECIALITY(
			42,
			"42",
			"INTERNAT_MIXTE_OU_MULTIDISCIPLINAIRE"),
	NEURO_OPHTHALMOLOGY_SPECIALITY(
			43,
			"43",
			"NEUROOPHTALMOLOGIE"),
	NEONATOLOGY_SPECIALITY(
			44,
			"44",
			"NEONATOLOGIE"),
	GERIATRICS_SPECIALITY(
			45,
			"45",
			"GERIATRIE"),
	MEDICAL_ONCOLOGY_SPECIALITY(
			46,
			"46",
			"ONCOLOGIE_MEDICALE"),
	/**
	 * From here on, the code runs one ahead of the value: value 47 carries "48", value 48 carries
	 * "49", and no constant has code "47".
	 */
	GENETICIST_SPECIALITY(
			47,
			"48",
			"GENETICIEN"),
	EMERGENCY_MEDICINE_SPECIALITY(
			48,
			"49",
			"MEDECINE_DURGENCE"),
	/**
	 * Codes jump to the sixties here: value 49 pairs with "60", and the following constants step
	 * up by one through "67".
	 */
	ORAL_SURGERY_SPECIALITY(
			49,
			"60",
			"CHIRURGIE_BUCCALE"),
	ORTHODONTICS_SPECIALITY(
			50,
			"61",
			"ORTHODONTIE"),
	PERIODONTY_SPECIALITY(
			51,
			"62",
			"PERIODONTIE"),
	PROSTHESIS_SPECIALITY(
			52,
			"63",
			"PROSTHODONTIE_PROTHESE"),
	PUBLIC_DENTAL_HYGIENE_SPECIALITY(
			53,
			"64",
			"HYGIENE_DENTAIRE_PUBLIQUE"),
	ENDODONTICS_SPECIALITY(
			54,
			"65",
			"ENDODONTIE"),
	PEDODONTICS_SPECIALITY(
			55,
			"66",
			"PEDODONTIE"),
	ORAL_MEDECINE_SPECIALITY(
			56,
			"67",
			"MEDECINE_BUCCALE"),
	/**
	 * Codes skip again: value 57 has "82", and the last constant, value 58, has "90".
	 */
	DIFFERENTIATED_REMUNERATION_SPECIALITY(
			57,
			"82",
			"REMUNERATION_DIFFERENCIEE"),
	ELECTROMYOGRAPHY_SPECIALITY(
			58,
			"90",
			"ELECTROMYOGRAPHIE");

	/**
	 * Numeric key used by getValue and valueOf(int); all declared values differ, so the scan finds
	 * at most one match.
	 */
	public int value;

	/**
	 * Two-digit code; no method shown here looks a constant up by it.
	 */
	public String code;

	/**
	 * Holds a key for Messages, not display text; the enum's own name() still returns the constant
	 * identifier.
	 */
	private String name;

	private XProfessionnalSpeciality(final int aValue, final String aCode,
			final String aName) {
		value = aValue;
		code = aCode;
		name = aName;
	}

	@Override
	@SuppressWarnings("nls")
	public int getValue() {
		return value;
	}

	@SuppressWarnings("nls")
	public String getName() {
		// Looks the text up on each call, so the result follows whatever Messages returns at that
		// moment and is not cached.
		return Messages.getString(name);
	}

	@Override
	@SuppressWarnings("nls")
	public String toString() {
		// This returns translated text, so Enum.valueOf(String) cannot parse it back; use name()
		// or getValue for round trips.
		return getName();
	}

	@SuppressWarnings("nls")
	public static XProfessionnalSpeciality valueOf(final int aValue) {
		// values() builds a fresh array on each call, and the loop stops at the first match, so
		// cost grows with position: valueOf(58) walks all 59 constants.
		for (final XProfessionnalSpeciality xps : values()) {
			if (xps.value == aValue) {
				return xps;
			}
		}
		// Any int outside 0 to 58, such as 59 or -1, yields null, so callers must check the result
		// before using it.
		return null;
	}
}
