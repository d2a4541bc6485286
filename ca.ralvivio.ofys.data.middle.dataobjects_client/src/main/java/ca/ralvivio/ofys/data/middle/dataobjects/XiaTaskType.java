/*
 * Gives each task kind a stored int, 0 or 1; from and fromValue turn that int back into the
 * constant by scanning values().
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Kind of task given to the AI assistant: writing a note from a dictation, or from a recorded
 * interview with the patient (which only gives SOAP, consultation and SM notes).
 */
public enum XiaTaskType implements EnumWithValue<XiaTaskType> {
	NOTE(0),
	INTERVIEW(1);

	public final int value;

	private XiaTaskType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XiaTaskType from(Integer value) {
		// Callers must handle null: from(1) gives INTERVIEW, but from(2) or from(null) gives null,
		// never an exception.
		if (value != null) {
			for (XiaTaskType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XiaTaskType fromValue(Integer id) {
		return from(id);
	}
}
