/*
 * Maps each absence kind to its stored int, 1 to 4; from and fromValue turn the int back into the
 * constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Kind of message put on a professional's day: an absence for the whole day, the morning, the afternoon or the evening. The calendar draws a red bar for each.
 */
public enum XAppointmentDateMessageType implements EnumWithValue<XAppointmentDateMessageType> {
	ABSENT_ALL_DAY(1),
	ABSENT_AM(2),
	ABSENT_PM(3),
	ABSENT_EVE(4);

	public final int value;

	private XAppointmentDateMessageType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XAppointmentDateMessageType from(Integer value) {
		// Linear scan of values(): from(1) gives ABSENT_ALL_DAY and from(4) gives ABSENT_EVE,
		// while from(5) or from(null) gives null.
		if (value != null) {
			for (XAppointmentDateMessageType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XAppointmentDateMessageType fromValue(Integer id) {
		return from(id);
	}
}
