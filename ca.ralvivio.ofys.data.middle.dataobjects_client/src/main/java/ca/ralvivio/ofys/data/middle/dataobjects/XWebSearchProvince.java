/*
 * Maps each constant to the int stored for it; from and fromValue turn a stored int back into the
 * constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Province whose public directory of professionals a web search of professionals queries.
 */
public enum XWebSearchProvince implements EnumWithValue<XWebSearchProvince> {
	QC(1),
	NB(2);

	public final int value;

	private XWebSearchProvince(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XWebSearchProvince from(Integer value) {
		// Linear scan of values(); for example from(2) returns NB, while from(3) and from(null)
		// return null.
		if (value != null) {
			for (XWebSearchProvince e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XWebSearchProvince fromValue(Integer id) {
		return from(id);
	}
}
