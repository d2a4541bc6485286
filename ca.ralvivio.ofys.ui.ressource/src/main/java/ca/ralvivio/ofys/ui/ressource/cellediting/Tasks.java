/*
 * Lists the row actions, each with a distinct power-of-two value and a message key. toString
 * returns the localized label from Messages, and from maps an integer back to its action.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum Tasks implements EnumWithValue<Tasks> {
	
	ACTIVATE     (1, "ACTIVATE"),
	DEACTIVATE (2, "DEACTIVATE"),
	COPY_LINE  (4, "COPY_LINE"),
	ADD_LINE   (8, "ADD_LINE"),
	;

	public final int value;
	private final String key;

	private Tasks(int value, String key) {
		this.value = value;
		this.key = key;
	}
	
	@Override
	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return Messages.getString(key);
	}
	
	/**
	 * Looks for an exact value match, so 4 gives COPY_LINE while 3 or null gives null.
	 */
	public static Tasks from(Integer value) {
		if (value != null) {
			int intValue = value.intValue();
			for (Tasks e: values()) {
				if (e.value == intValue) {
					return e;
				}
			}
			
			return null;
		}
		
		return null;
	}

	@Override
	public Tasks fromValue(Integer id) {
		return from(id);
	}
}
