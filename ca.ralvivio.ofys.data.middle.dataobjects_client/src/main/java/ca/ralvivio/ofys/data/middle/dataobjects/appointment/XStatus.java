/*
 * Maps four appointment statuses to the fixed ints 1 to 4, each with a message key. from turns a
 * stored number back into a constant and returns null for unknown input, while toString gives the
 * text that Messages looks up for the key.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XStatus implements EnumWithValue<XStatus> {
	NORMAL(1, "NORMAL"),
	CANCELED(2, "ANNULE"),
	CLIENT_NOT_REACHED(3, "CLIENT_PAS_REJOINT"),
	APPOINTMENT_GIVEN(4, "RENDEZVOUS_DONNE");

	private final String text;
	public final int value;

	private XStatus(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Checks each constant in declaration order: 3 returns CLIENT_NOT_REACHED, and 0, 5 or null
	 * returns null.
	 */
	public static XStatus from(Integer value) {
		XStatus result = null;
		if (value != null) {
			int v = value.intValue();
			final XStatus[] xAppointmentStatusValues = XStatus.values();
			for (int i = 0, l = xAppointmentStatusValues.length; i < l; i++) {
				final XStatus o = xAppointmentStatusValues[i];
				if (o.value == v) {
					result = o;
					break;
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Returns the looked-up text, not the constant name. For example, CANCELED uses the key
		// "ANNULE", so code that needs the constant's identity should use name() or value.
		return Messages.getString(this.text);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.util.EnumWithValue#getValue()
	 */
	@Override
	public int getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.util.EnumWithValue#fromValue(java.lang.Integer)
	 */
	@Override
	public XStatus fromValue(Integer id) {
		return XStatus.from(id);
	}
}
