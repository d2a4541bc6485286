/*
 * Deprecated list of administrable dose units, each with an integer id and French and English
 * labels. description returns the English label when LocaleProvider.isEnglish is true and the
 * French one otherwise, and value returns the constant name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.util1.date.LocaleProvider;

@Deprecated
public enum XMyAdministrableDrugForm {
	SO_NA(new Integer(0), "S/O", "N/A"),
	APPFUL(new Integer(1), "applicateur", "applicatorful"),
	DROP(new Integer(2), "gouttes", "drops"),
	NDROP(new Integer(3), "gouttes nasales", "nasal drops"),
	OPDROP(new Integer(4), "gouttes ophtalmiques", "ophthalmic drops"),
	ORDROP(new Integer(5), "gouttes orales", "oral drops"),
	OTDROP(new Integer(6), "gouttes otiques", "otic drops"),
	PUFF(new Integer(7), "bouffée", "puff"),
	SCOOP(new Integer(8), "mesure", "scoops"),
	SPRY(new Integer(9), "vaporisation", "sprays");

	private final Integer id;
	private final String descFr;
	private final String descEn;

	private XMyAdministrableDrugForm(final Integer i1, final String dFr, final String dEn) {
		id = i1;
		descFr = dFr;
		descEn = dEn;
	}

	public String value() {
		return name();
	}

	/**
	 * Unboxes the stored Integer id.
	 */
	public int getId() {
		return id;
	}

	public String description() {
		if (LocaleProvider.isEnglish()) {
			return descEn;
		} else {
			return descFr;
		}
	}
}
