/*
 * Defines three priority levels with integer codes 0 to 2 and message keys. toString translates
 * the key through Messages, and from maps a code back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPriority implements EnumWithValue<XPriority> {

	NORMAL       (0, "NORMALE"  ),
	IMPORTANT    (1, "IMPORTANT"),
	WITHOUT_FAIL (2, "SANSFAUTE");

	private final String text;
	public final int value;

	private XPriority(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Null or an unknown code such as 3 returns null, while 1 returns IMPORTANT.
	 */
	public static XPriority from(Integer value) {
		if (value != null) {
			int v = value;
			for (XPriority o : values()) {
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
	public XPriority fromValue(Integer id) {
		return from(id);
	}
}
