/*
 * Enumerates research kinds with integer values 1, 2 and 4, each with toString text from Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XResearchType implements EnumWithValue<XResearchType> {
	DOC(1) {
		public String toString() { return Messages.getString("DOC"); }
	}, LABO(2) {
		public String toString() { return Messages.getString("LABO"); }
	}, ENCOUNTER(4) {
		public String toString() { return Messages.getString("ENCOUNTER"); }
	};
	
	public final int value;
	private XResearchType(int v) { value = v; }
	public int getValue() { return value; }
	public XResearchType fromValue(Integer value) {
		return from(value);
	}
	/**
	 * Matches a single exact value only, so a combined value such as 3, or a null, gives null.
	 */
	public static XResearchType from(Integer value) {
		if (value != null) {
			for (XResearchType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

}
