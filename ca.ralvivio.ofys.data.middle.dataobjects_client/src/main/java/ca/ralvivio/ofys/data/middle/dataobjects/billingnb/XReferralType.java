/*
 * Three referral types, none, to and from, each with an id and English and French text; lookups
 * map a stored id back to a constant, with M0 for a null or unknown id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.util1.date.LocaleProvider;

/*
Referral Types
0 for none, no referral
1 for referred to
2 for referred from
 */

public enum XReferralType {
	M0 (0, "None", "Aucun"),
	M1 (1, "Referred To", "Aiguille vers"),
	M2 (2, "Referred From", "Transfere de");


	public final Integer	id;
	private final String	descFr;
	private final String	descEn;

	private XReferralType(final Integer id, final String descEn, final String descFr) {
		this.id = id;
		this.descFr = descFr;
		this.descEn = descEn;
	}

	public String value() {
		return name();
	}

	public int getId() {
		return this.id;
	}

	public String getId1char() {
		return String.valueOf(this.id);
	}

	/**
	 * 0 picks French, any other value English: M2.description(1) is "2-Referred From".
	 */
	public String description(final int langue) {
		return this.id + "-" + (langue == 0 ? this.descFr : this.descEn);
	}

	public String description() {
		return this.id + "-" + (LocaleProvider.isFrench() ? this.descFr : this.descEn);
	}

	public static XReferralType getReferralType(final Integer i) {
		if (i != null) {
			return XReferralType.getReferralType(i.intValue());
		} else {
			return XReferralType.M0;
		}
	}

	/**
	 * Linear scan; an unmatched id such as 3 returns M0, so it reads as no referral.
	 */
	public static XReferralType getReferralType(final int i) {
		for (final XReferralType o : XReferralType.values()) {
			if (o.id.intValue() == i) {
				return o;
			}
		}
		return XReferralType.M0;
	}
}
