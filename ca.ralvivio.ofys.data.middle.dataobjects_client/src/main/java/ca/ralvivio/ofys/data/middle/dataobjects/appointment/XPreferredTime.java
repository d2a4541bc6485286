/*
 * Defines four preferred times of day, each with an integer code and a message key. toString looks
 * the key up in Messages, and from maps a code back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPreferredTime implements EnumWithValue<XPreferredTime> {

	NONE   (0, "AUCUNE"    ),
	AM     (1, "AM"        ),
	PM     (2, "PM"        ),
	EVENING(3, "SOIREE"    );

	private final String text;
	public final int value;

	private XPreferredTime(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Null or an unmatched code such as 4 returns null; 2 returns PM.
	 */
	public static XPreferredTime from(Integer value) {
		if (value != null) {
			int v = value;
			for (XPreferredTime o : values()) {
				if (o.value == v) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the string translated in the default language
	 */
	@Override
	public String toString() {
		return Messages.getString(text);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public XPreferredTime fromValue(Integer id) {
		return from(id);
	}
}
