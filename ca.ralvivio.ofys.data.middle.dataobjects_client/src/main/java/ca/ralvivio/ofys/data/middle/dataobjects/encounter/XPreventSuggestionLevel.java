/*
 * Ranks prevention suggestions by code, from 0 for INFO up to 2 for PROBLEM. Here name holds a
 * Messages key rather than a label, and toString resolves it on each call.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPreventSuggestionLevel implements EnumWithValue<XPreventSuggestionLevel> {
	INFO(0, "XPreventSuggestionLevel.INFO") {
		
	},
	WARNING(1, "XPreventSuggestionLevel.WARNING") {
		
	},
	PROBLEM(2, "XPreventSuggestionLevel.PROBLEM") {
		
	};

	public final int value;
	
	private String name;
	
	private XPreventSuggestionLevel(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	@Override
	public int getValue() {
		return value;
	}
	
	/**
	 * Returns the constant with the given code, or null for null or any code outside 0 to 2.
	 */
	public static XPreventSuggestionLevel from(Integer value) {
		if (value != null) {
			for (XPreventSuggestionLevel e : XPreventSuggestionLevel.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return Messages.getString(name);
	}

	@Override
	public XPreventSuggestionLevel fromValue(Integer id) {
		return from(id);
	}	
}
