/*
 * Maps who cancelled to the int stored for it, 1 or 2; from and fromValue turn that int back into
 * the constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Who cancelled an appointment: the patient or the clinic.
 */
public enum XAppointmentCancelledBy implements EnumWithValue<XAppointmentCancelledBy> {
	PATIENT(1),
	CLINIC(2);

	public final int value;

	private XAppointmentCancelledBy(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XAppointmentCancelledBy from(Integer value) {
		// Linear scan of values(): from(2) gives CLINIC, while from(0) or from(null) gives null.
		if (value != null) {
			for (XAppointmentCancelledBy e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XAppointmentCancelledBy fromValue(Integer id) {
		return from(id);
	}
}
