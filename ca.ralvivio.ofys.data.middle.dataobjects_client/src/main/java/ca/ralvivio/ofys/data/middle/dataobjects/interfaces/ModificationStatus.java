/*
 * Lists the modification states with fixed integer codes 1 to 8 and looks a state up either by
 * code or by exact constant name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum ModificationStatus implements EnumWithValue<ModificationStatus> {
	STATUS_CHILDREN_UPDATED(1),
	STATUS_DELETED(2),
	STATUS_NEUTRAL(3),
	STATUS_NEW(4),
	STATUS_NEW_UPDATED(5),
	STATUS_NON_EXISTING(6),
	STATUS_UPDATED(7),
	STATUS_UPDATED_ORDER(8),
	;

	public final int value;

	@Override
	public int getValue() {
		return value;
	}

	ModificationStatus(int value) {
		this.value = value;
	}

	@Override
	public ModificationStatus fromValue(final Integer id) {
		return from(id);
	}

	/**
	 * Scans the constants comparing codes; a null argument or an unknown code returns null instead
	 * of throwing.
	 */
	public static ModificationStatus from(final Integer value) {
		if (value != null) {
			for (ModificationStatus e: ModificationStatus.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches the constant name exactly and case-sensitively, so "STATUS_NEW" is found but
	 * "status_new" returns null.
	 */
	public static ModificationStatus from(final String value) {
		if (value != null) {
			for (ModificationStatus e: ModificationStatus.values()) {
				if (value.equals(e.name())) {
					return e;
				}
			}
		}
		return null;
	}
}
