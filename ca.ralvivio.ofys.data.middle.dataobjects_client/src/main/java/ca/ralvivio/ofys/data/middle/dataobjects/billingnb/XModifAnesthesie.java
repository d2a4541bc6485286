/*
 * Lists anaesthesia modifiers, each with a numeric id, English and French text and a unit count,
 * and resolves stored ids back to constants. Lookups never return null: a null or unknown id falls
 * back to M0.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.util1.date.LocaleProvider;

import org.apache.commons.lang3.StringUtils;

public enum XModifAnesthesie {
	M0 (0, "None", "Aucun", 0),
	M1 (1, "Infants less than 5kg (11 lbs) in weight", "Nourrissons pesant moins de 5 kg (11 livres)", 5),
	M2 (2, "Intraoperative haemodynamic manipulation to facilitate surgery (25% below normal range)", "Manipulation hemodynamique peroperatoire pour faciliter la chirurgie (25e% inferieure e la normale)", 10),
	M3 (3, "Deep hypothermia circulatory arrest", "Arret circulatoire par recours e l'hypothermie prefonde", 10),
	M4 (4, "Use of controlled hypothermia to 32 C or less", "Recours e l'hypothermie contrelee jusqu' e 32 C ou moins", 15),
	M5 (5, "Infants between 5 and 10 kg", "Nourrissons pesant entre 5 et 10ekg", 1),
	M6 (6, "Patient over age 70", "Patient de plus de 70 ans", 1),
	M7 (7, "One lung anaesthesia", "Anesthesie unibronchique", 6),
	M8 (8, "Awake endotracheal intubation for difficult airway", "Intubation endotracheale en etat d'eveil lors d'un acces difficile aux voies respiratoires", 6),
	M9 (9, "Spinal cord integrity monitoring (including wake-up test)", "Surveillance de l'integrite de la colonne vertebrale (y compris l'epreuve de reveil)", 6),
	M10 (10, "Morbid Obesity (BMI >40)", "Obesite morbide (IMC superieur e 40)", 6),
	M11 (11, "Malignant Hyperthermia", "Hyperthermie maligne", 8),
	M12 (12, "Prone Position", "Decubitus ventral", 3),
	M13 (13, "American Society of Anaesthesiologists Classification IV", "ClasseeIV de l'American Society of Anesthesiologists", 5),
	M14 (14, "Morbid Obesity (BMI >50)", "Obesite morbide (IMC superieur e 50)", 15);

	
	public final Integer	id;
	private final String	descFr;
	private final String	descEn;
	private final Integer	unit;

	/**
	 * Arguments come English first, then French, while the fields are declared French first; keep
	 * that order when adding constants.
	 */
	private XModifAnesthesie(final Integer id, final String descEn, final String descFr, final Integer unit) {
		this.id      = id;
		this.descFr  = descFr;
		this.descEn  = descEn;
		this.unit    = unit;
	}

	/**
	 * Returns the constant name such as "M7", not the id.
	 */
	public String value() {
		return name();
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Zero-pads to two digits: M5 gives "05", M14 gives "14".
	 */
	public String getId2char() {
		return StringUtils.leftPad(String.valueOf(this.id), 2, '0');
	}

	/**
	 * A langue of 0 picks French and any other number English, e.g. description(1) on M6 gives
	 * "6-Patient over age 70".
	 */
	public String description(final int langue) {
		return this.id + "-" + (langue == 0 ? this.descFr : this.descEn);
	}

	/**
	 * Same format, but the language comes from LocaleProvider.isFrench().
	 */
	public String description() {
		return this.id + "-" + (LocaleProvider.isFrench() ? this.descFr : this.descEn);
	}

	public final Integer getUnit() {
		return this.unit;
	}

	public static XModifAnesthesie getModifAnesthesie(final Integer i) {
		if (i != null) {
			return XModifAnesthesie.getModifAnesthesie(i.intValue());
		} else {
			return XModifAnesthesie.M0;
		}
	}

	/**
	 * Linear scan by id; an unmatched id such as 15 yields M0, so callers can't tell it from an
	 * explicit 0.
	 */
	public static XModifAnesthesie getModifAnesthesie(final int i) {
		for (final XModifAnesthesie o : XModifAnesthesie.values()) {
			if (o.id.intValue() == i) {
				return o;
			}
		}
		return XModifAnesthesie.M0;
	}
}
