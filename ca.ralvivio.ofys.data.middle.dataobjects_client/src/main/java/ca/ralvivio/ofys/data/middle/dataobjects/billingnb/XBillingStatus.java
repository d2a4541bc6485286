/*
 * Maps stored integer billing-status codes to enum constants and back; toString shows each status
 * through its message key.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XBillingStatus implements EnumWithValue<XBillingStatus>{
	/**
	 * Values don't follow declaration order: ERROR is 1 but declared fourth, so its ordinal() is
	 * 3; store value, not ordinal().
	 */
	NOT_SENT(0, "XBillingStatus.NON_ENVOYEE"), 

	SENT(2, "XBillingStatus.ENVOYEE"),

	RESENT(4, "XBillingStatus.RE-ENVOYEE"),

	ERROR(1, "XBillingStatus.ERREUR"),

	COPY(3, "XBillingStatus.COPIE");

	public final int		value;
	private String			key;

	private XBillingStatus(final int paramValue, final String paramKey) {
		this.value	= paramValue;
		this.key	= paramKey;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return Messages.getString(this.key);
	}

	/**
	 * Linear scan; a null argument or an unmatched number such as 5 returns null, not a default.
	 */
	public static XBillingStatus from(final Integer value) {
		XBillingStatus result = null;
		if (value != null) {
			for (final XBillingStatus e : XBillingStatus.values()) {
				if (e.value == value.intValue()) {
					result = e;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public XBillingStatus fromValue(Integer id) {
		return XBillingStatus.from(id);
	}
}
