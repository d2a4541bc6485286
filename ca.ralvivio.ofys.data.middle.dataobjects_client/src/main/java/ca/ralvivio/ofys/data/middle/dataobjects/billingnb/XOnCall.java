/*
 * Two-state on-call flag with an id and English and French text; lookups turn a stored id back
 * into a constant and fall back to M0 for null or unknown ids.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.util1.date.LocaleProvider;

/*
On-Call
1 for on call
0 for not on-call
 */

public enum XOnCall {
	M0 (0, "Not on call", "Pas de garde"),
	M1 (1, "On call", "De garde");


	public final Integer	id;
	private final String	descFr;
	private final String	descEn;

	private XOnCall(final Integer id, final String descEn, final String descFr) {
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

	/**
	 * Ids are 0 or 1, so this is always one character.
	 */
	public String getId1char() {
		return String.valueOf(this.id);
	}

	public String description(final int langue) {
		return this.id + "-" + (langue == 0 ? this.descFr : this.descEn);
	}

	public String description() {
		return this.id + "-" + (LocaleProvider.isFrench() ? this.descFr : this.descEn);
	}

	public static XOnCall getOnCall(final Integer i) {
		if (i != null) {
			return XOnCall.getOnCall(i.intValue());
		} else {
			return XOnCall.M0;
		}
	}

	/**
	 * An unmatched id such as 2 returns M0, which reads as not on call.
	 */
	public static XOnCall getOnCall(final int i) {
		for (final XOnCall o : XOnCall.values()) {
			if (o.id.intValue() == i) {
				return o;
			}
		}
		return XOnCall.M0;
	}
}
