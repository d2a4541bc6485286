/*
 * Maps each end reason to its stored int, 0 to 2, and shows it to users through a localized
 * message rather than its name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Why a patient's registration with a family doctor ends. S_O (sans objet) means none.
 */
public enum XInscriptionEndReason implements EnumWithValue<XInscriptionEndReason> {

	S_O(0),
	CR1(1),
	DELETE_INSCRIPTION(2);

	public final int value;

	@Override
	public int getValue() {
		return value;
	}

	private XInscriptionEndReason(int value) {
		this.value = value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XInscriptionEndReason from(Integer value) {
		if (value != null) {
			for (XInscriptionEndReason e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XInscriptionEndReason fromValue(Integer id) {
		return from(id);
	}

	@Override
	public String toString() {
		// The key is built from name(), for example "B2B.XInscriptionEndReason.CR1". Renaming a
		// constant changes the key, so code that needs a stable identifier must use value or
		// name(), not toString().
		return Messages.getString("B2B.XInscriptionEndReason." + name());
	}
}
