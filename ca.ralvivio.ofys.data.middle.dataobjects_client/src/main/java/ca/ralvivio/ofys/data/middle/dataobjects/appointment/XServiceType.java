/*
 * Maps three service kinds to the fixed ints 1, 2 and 3, looked up by number or by constant name.
 * An unknown or null input gives null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XServiceType implements EnumWithValue<XServiceType> {
	MF(1),
	GMF(2),
	GEN(3);

	public final int value;

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.util.EnumWithValue#getValue()
	 */
	@Override
	public int getValue() {
		return value;
	}

	private XServiceType(int value) {
		this.value = value;
	}

	/**
	 * Linear scan of values(): 2 returns GMF, while 4 or null returns null.
	 */
	public static XServiceType from(Integer value) {
		XServiceType result = null;
		if (value != null) {
			for (XServiceType e : XServiceType.values()) {
				if (e.value == value.intValue()) {
					result = e;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches the constant name exactly and case-sensitively: "GMF" returns GMF, "gmf" returns
	 * null.
	 */
	public static XServiceType from(String value) {
		XServiceType result = null;
		if (value != null) {
			for (XServiceType e : XServiceType.values()) {
				if (e.name().equals(value)) {
					result = e;
					break;
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.util.EnumWithValue#fromValue(java.lang.Integer)
	 */
	@Override
	public XServiceType fromValue(Integer id) {
		return from(id);
	}
}
