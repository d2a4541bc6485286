/*
 * Lists service modifiers with an id, English and French text and a unit that is 0 for every
 * constant, and maps stored ids back to constants, falling back to M0 for a null or unknown id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.util1.date.LocaleProvider;

import org.apache.commons.lang3.StringUtils;

/*
0 for none.
3 for left
4 for right
5 for vaginal
6 for abdominal
7 for cystocele
8 for rectocele
9 for biopsy of cervix
10 for biopsy of vagina or vulva
11 for suprapubic cystostomy
12 for suprapubic cystotomy
 */

public enum XModifService {
	/**
	 * Ids skip 1 and 2, so ordinal() differs from id after M0; M3 has ordinal 1.
	 */
	M0 (0, "None", "Aucun", 0),
	M3 (3, "Left", "Gauche", 0),
	M4 (4, "Right", "Droit", 0),
	M5 (5, "Vaginal", "Vaginal", 0),
	M6 (6, "Abdominal", "Abdominal", 0),
	M7 (7, "Cystocele", "Cystocele", 0),
	M8 (8, "Rectocele", "Rectocele", 0),
	M9 (9, "Biopsy of Cervix", "Biopsie du col", 0),
	M10 (10, "Biopsy of Vagina or Vulva", "Biopsie du vagin ou de la vulve", 0),
	M11 (11, "Suprapubic Cystostomy", "Cystostomie sous-pubienne", 0),
	M12 (12, "Suprapubic Cystotomy", "Cystotomie sous-pubienne", 0);


	public final Integer	id;
	private final String	descFr;
	private final String	descEn;
	private final Integer	unit;

	/**
	 * Takes English before French, unlike the field order.
	 */
	private XModifService(final Integer id, final String descEn, final String descFr, final Integer unit) {
		this.id = id;
		this.descFr = descFr;
		this.descEn = descEn;
		this.unit = unit;
	}

	public String value() {
		return name();
	}

	public int getId() {
		return this.id;
	}

	/**
	 * M3 gives "03" and M12 gives "12".
	 */
	public String getId2char() {
		return StringUtils.leftPad(String.valueOf(this.id), 2, '0');
	}

	/**
	 * 0 selects French, anything else English: M4.description(0) is "4-Droit".
	 */
	public String description(final int langue) {
		return this.id + "-" + (langue == 0 ? this.descFr : this.descEn);
	}

	public String description() {
		return this.id + "-" + (LocaleProvider.isFrench() ? this.descFr : this.descEn);
	}

	public final Integer getUnit() {
		return this.unit;
	}

	public static XModifService getModifService(final Integer i) {
		if (i != null) {
			return XModifService.getModifService(i.intValue());
		} else {
			return XModifService.M0;
		}
	}

	/**
	 * Unmatched ids such as 1 or 2 return M0, so an unknown id reads as "None".
	 */
	public static XModifService getModifService(final int i) {
		for (final XModifService o : XModifService.values()) {
			if (o.id.intValue() == i) {
				return o;
			}
		}
		return XModifService.M0;
	}
}
