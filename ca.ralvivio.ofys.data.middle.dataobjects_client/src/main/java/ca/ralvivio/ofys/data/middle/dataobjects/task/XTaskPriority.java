/*
 * Maps task priority levels to stored integer codes and to message keys for localized labels. from
 * scans the constants for a matching code and returns null for a null or unknown code. toString
 * resolves the label through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.task;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XTaskPriority implements EnumWithValue<XTaskPriority> {
	BAS(0, "XTaskPriority.BAS"), 
	NORMAL(1, "XTaskPriority.NORMAL"), 
	HAUT(2, "XTaskPriority.HAUT");
	
	private final String text;
	public final int value;
	
	XTaskPriority(final int value, final String text) {
		this.value = value;
		this.text = text;
	}

	public static XTaskPriority from(final Integer value) {
		if (value != null) {
			final int v = value;
			for (final XTaskPriority o: values()) {
				if (o.value == v)
					return o;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return Messages.getString(text);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public XTaskPriority fromValue(Integer id) {
		return from(id);
	}

}
