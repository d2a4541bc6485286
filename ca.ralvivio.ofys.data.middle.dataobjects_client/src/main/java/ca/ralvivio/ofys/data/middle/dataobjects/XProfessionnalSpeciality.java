/*
 * Enumerates professional specialities, each carrying an integer value, a two-character code and a
 * message key. getValue and both lookups (valueOf(Integer) and from, which fromValue calls) work
 * on the integer value only, and no method here looks a constant up by its code. toString returns
 * the text that Messages gives for the key, while the built-in name() still returns the constant
 * identifier.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XProfessionnalSpeciality implements EnumWithValue<XProfessionnalSpeciality> {

	SPECIALITY_NONE(0, "00", "AUCUNE_SPECIALITE_EN_PARTICULIER"),
	ALLERGY_AND_CLINICAL_IMMUNOLOGY_SPECIALITY(1, "01", "ALLERGIE_ET_IMMUNOLOGIE_CLINIQUE"),
	ANATOMO_PATHOLOGIE_SPECIALITY(2, "02", "ANATOMOPATHOLOGIE"),
	ANAESTHESIA_REANIMATION_SPECIALITY(3, "03", "ANESTHESIEREANIMATION"),
	MEDICAL_MICROBIOLOGY_AND_INFECTIOLOGIE_SPECIALITY(4, "04",	"MICROBIOLOGIE_MEDICALE_ET_INFECTIOLOGIE"),
	MEDICAL_BIOCHEMISTRY_SPECIALITY(5, "05", "BIOCHIMIE_MEDICALE"), 
	CARDIOLOGY_SPECIALITY(6, "06", "CARDIOLOGIE"), 
	GENERAL_SURGERY_SPECIALITY(7, "07", "CHIRURGIE_GENERALE"), 
	ORTHOPEDIC_SURGERY_SPECIALITY(8, "08", "CHIRURGIE_ORTHOPEDIQUE"),
	PLASTIC_SURGERY_SPECIALITY(9, "09", "CHIRURGIE_PLASTIQUE"), 
	THORACIC_SURGERY_SPECIALITY(10, "10", "CHIRURGIE_THORACIQUE"), 
	DERMATOLOGY_SPECIALITY(11, "11", "DERMATOLOGIE"),
	GASTRO_ENTEROLOGY_SPECIALITY(12, "12", "GASTROENTEROLOGIE"), 
	GYNAECOLOGY_SPECIALITY(13, "13", "GYNECOLOGIE"),
	OBSTETRICS_GYNAECOLOGY_SPECIALITY(14, "14", "OBSTETRIQUEGYNECOLOGIE"), 
	HEMATOLOGY_SPECIALITY(15, "15", "HEMATOLOGIE"), 
	HYGIENE_AND_PUBLIC_HEALTH_SPECIALITY(16, "16", "HYGIENE_ET_SANTE_PUBLIQUE"),
	PNEUMOLOGY_SPECIALITY(17, "17", "PNEUMOLOGIE"), 
	INTERNAL_MEDICINE_SPECIALITY(18, "18", "MEDECINE_INTERNE"), 
	PHYSIATRIE_SPECIALITY(19, "19", "PHYSIATRIE"),
	NEURO_SURGERY_SPECIALITY(20, "20", "NEUROCHIRURGIE"), 
	NEUROPSYCHIATRY_SPECIALITY(21, "21", "NEUROPSYCHIATRIE"), 
	NEUROLOGY_SPECIALITY(22, "22", "NEUROLOGIE"),
	OBSTETRICS_SPECIALITY(23, "23", "OBSTETRIQUE"), 
	OPHTHALMOLOGY_SPECIALITY(24, "24", "OPHTALMOLOGIE"),
	OTORHINOLARYNGOLOGY_SPECIALITY(25, "25", "OTORHINOLARYNGOLOGIE"), 
	CLINICAL_PATHOLOGY_SPECIALITY(26, "26", "PATHOLOGIE_CLINIQUE"), 
	PEDIATRY_SPECIALITY(27, "27", "PEDIATRIE"),
	PSYCHIATRY_SPECIALITY(28, "28", "PSYCHIATRIE"), 
	DIAGNOSTIC_RADIOLOGY_SPECIALITY(29, "29", "RADIOLOGIE_DIAGNOSTIQUE"), 
	RADIO_ONCOLOGY_SPECIALITY(30, "30", "RADIOONCOLOGIE"), 
	UROLOGY_SPECIALITY(31, "31", "UROLOGIE"),
	CARDIOVASCULAR_AND_THORACIC_SURGERY_SPECIALITY(32, "32",  "CHIRURGIE_CARDIOVASC_ET_THORACIQUE"), 
	NUCLEAR_MEDICINE_SPECIALITY(33, "33", "MEDECINE_NUCLEAIRE"), 
	NEPHROLOGY_SPECIALITY(34, "34", "NEPHROLOGIE"), 
	ENDOCRINOLOGY_SPECIALITY(35, "35", "ENDOCRINOLOGIE"), 
	RHEUMATOLOGY_SPECIALITY(36, "36", "RHUMATOLOGIE"),
	ELECTROENCEPHALOGRAPHY_SPECIALITY(37, "37", "ELECTROENCEPHALOGRAPHIE"), 
	COMMUNITY_HEALTH_SPECIALITY(38, "38", "SANTE_COMMUNAUTAIRE"), 
	FAMILY_MEDICINE_SPECIALITY(39, "39", "MEDECINE_FAMILIALE"),
	ULTRASONOGRAPHY_SPECIALITY(40, "40","ULTRASONOGRAPHIE"), 
	ROTATORY_INTERNAT_SPECIALITY(41, "41", "INTERNAT_ROTATOIRE"), 
	MIXED_INTERNAT_MULTIDISCIPLINARY_SPECIALITY(42, "42", "INTERNAT_MIXTE_OU_MULTIDISCIPLINAIRE"),
	NEURO_OPHTHALMOLOGY_SPECIALITY(43, "43", "NEUROOPHTALMOLOGIE"), 
	NEONATOLOGY_SPECIALITY(44, "44", "NEONATOLOGIE"), 
	GERIATRICS_SPECIALITY(45, "45", "GERIATRIE"),
	MEDICAL_ONCOLOGY_SPECIALITY(46, "46", "ONCOLOGIE_MEDICALE"), 
	/**
	 * Values run from 0 to 58 without gaps, but codes jump from here on. GENETICIST_SPECIALITY has
	 * value 47 and code "48", and ORAL_SURGERY_SPECIALITY has value 49 and code "60", so a code
	 * cannot be computed from its value.
	 */
	GENETICIST_SPECIALITY(47, "48", "GENETICIEN"),
	EMERGENCY_MEDICINE_SPECIALITY(48, "49", "MEDECINE_DURGENCE"),
	ORAL_SURGERY_SPECIALITY(49, "60", "CHIRURGIE_BUCCALE"), 
	ORTHODONTICS_SPECIALITY(50, "61", "ORTHODONTIE"),
	PERIODONTY_SPECIALITY(51, "62", "PERIODONTIE"), 
	PROSTHESIS_SPECIALITY(52, "63", "PROSTHODONTIE_PROTHESE"),
	PUBLIC_DENTAL_HYGIENE_SPECIALITY(53, "64", "HYGIENE_DENTAIRE_PUBLIQUE"), 
	ENDODONTICS_SPECIALITY(54, "65", "ENDODONTIE"), 
	PEDODONTICS_SPECIALITY(55, "66", "PEDODONTIE"),
	ORAL_MEDECINE_SPECIALITY(56, "67", "MEDECINE_BUCCALE"), 
	DIFFERENTIATED_REMUNERATION_SPECIALITY(57, "82", "REMUNERATION_DIFFERENCIEE"),
	ELECTROMYOGRAPHY_SPECIALITY(58, "90", "ELECTROMYOGRAPHIE");

	/**
	 * value drives getValue and both lookups; code is carried for callers and is not read by any
	 * method here.
	 */
	public int value;
	public String code;
	/**
	 * A message key rather than display text; getName and toString never return it raw.
	 */
	private String name;

	private XProfessionnalSpeciality(int value, String code, String name) {
		this.value = value;
		this.code = code;
		this.name = name;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Looks the key up on every call without caching, so the text follows whatever Messages
	 * returns at that time.
	 */
	public String getName() {
		return Messages.getString(name);
	}

	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Overloads the generated valueOf(String) and matches on the integer value instead.
	 * valueOf(Integer.valueOf(6)) gives CARDIOLOGY_SPECIALITY, while
	 * valueOf("CARDIOLOGY_SPECIALITY") matches the identifier. A null argument or a value outside
	 * 0..58, such as 59, gives null.
	 */
	public static XProfessionnalSpeciality valueOf(Integer value) {
		if (value != null) {
			final int wanted = value.intValue();
			for (final XProfessionnalSpeciality xps : values()) {
				if (xps.value == wanted) {
					return xps;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same linear scan as valueOf(Integer). The Integer is unboxed in the comparison, and the null
	 * check before the loop keeps that unboxing from throwing.
	 */
	public static XProfessionnalSpeciality from(Integer value) {
		if (value != null) {
			for (XProfessionnalSpeciality e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	
	/**
	 * Instance method required by EnumWithValue; the receiver is ignored, so any constant can
	 * serve to look up another.
	 */
	@Override
	public XProfessionnalSpeciality fromValue(Integer id) {
		return from(id);
	}
}
