/*
 * Enrolment status stored as 0, 1 or 2. It is converted back by a linear search in from and
 * displayed through a Messages key built from the constant name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XInscriptionStatus implements EnumWithValue<XInscriptionStatus> {

	NON_INSCRIT(0),
	INSCRIT_NON_CONFIRME(1),
	INSCRIT_CONFIRME(2);

	public final int value;

	@Override
	public int getValue() {
		return value;
	}

	private XInscriptionStatus(int value) {
		this.value = value;
	}


	public static XInscriptionStatus from(Integer value) {
		if(value != null) {
			for(XInscriptionStatus e : values()) {
				if(e.value == value) {
					return e;
				}
			}
		}
		return null;
	}
	
	public XInscriptionStatus fromValue(Integer id) {
		return from(id);
	}
	/**
	 * For INSCRIT_CONFIRME the key is B2B.XInscriptionStatus.INSCRIT_CONFIRME.
	 */
	public String toString() {
		return Messages.getString("B2B.XInscriptionStatus." + name());
	}
}
