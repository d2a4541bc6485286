/*
 * Maps each on-call part of the day to its stored int, 1 to 3; from and fromValue turn the int
 * back into the constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Part of a professional's day spent on call (de garde): morning, afternoon or evening. The calendar draws a green bar for each.
 */
public enum XAppointmentDateDeGardeType implements EnumWithValue<XAppointmentDateDeGardeType> {
	AM(1),
	PM(2),
	SOIR(3);

	public final int value;

	private XAppointmentDateDeGardeType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XAppointmentDateDeGardeType from(Integer value) {
		// Linear scan of values(): from(3) gives SOIR, while from(0), from(4) or from(null) gives
		// null.
		if (value != null) {
			for (XAppointmentDateDeGardeType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XAppointmentDateDeGardeType fromValue(Integer id) {
		return from(id);
	}
}
