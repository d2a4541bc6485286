/*
 * Enrolment category whose int value is stored and whose label comes from a Messages lookup on the
 * constant name. Only values 0, 1 and 3 are used, so from(Integer) searches instead of indexing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XInscriptionCategory implements EnumWithValue<XInscriptionCategory> {

	MF(0),
	SV(1),
	LD(3);
	public final int value;

	private XInscriptionCategory(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public XInscriptionCategory fromValue(Integer id) {
		return from(id);
	}
	
	public static XInscriptionCategory from(Integer id) {
		if(id != null) {
			for(XInscriptionCategory e : values()) {
				// The Integer is unboxed here, so numbers are compared rather than references; a
				// value such as 2 returns null.
				if(e.value == id) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the exact, case-sensitive constant name, such as "SV".
	 */
	public static XInscriptionCategory from(String s) {
		if(s != null) {
			for(XInscriptionCategory e : values()) {
				if(e.name().equals(s)) {
					return e;
				}
			}
		}
		return null;
	}
	
	public String toString() {
		return Messages.getString("B2B.XInscriptionCategory." + name());
	}

}
