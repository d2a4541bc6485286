/*
 * Maps short ids to CRDS form status flags whose display text comes from the Messages lookup by
 * key; from and fromValue resolve an id back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XFlagStatutCrdsFormData implements EnumWithShortValue<XFlagStatutCrdsFormData> {
	/**
	 * Each id is a distinct power of two, and the largest, 16384, still fits inside the short
	 * range that ends at 32767.
	 */
	S_O(               (short)    1) {
		@Override
		public String toString() {
			return Messages.getString("S/O");
		}
	},
	OUVERT(            (short)    2) {
		@Override
		public String toString() {
			return Messages.getString("FLAG_STATUT_CRDS_OUVERT");
		}
	},
	FERMEE(            (short)    4) {
		@Override
		public String toString() {
			return Messages.getString("FLAG_STATUT_CRDS_FERMEE");
		}
	},
	RE_OUVERT(         (short)    8) {
		@Override
		public String toString() {
			return Messages.getString("FLAG_STATUT_CRDS_RE_OUVERT");
		}
	},
	PRE_REQ_MANQUANT(  (short)   16) {
		@Override
		public String toString() {
			return Messages.getString("PRE_REQ_MANQUANT");
		}
	},
	VU(                (short) 8192) {
		@Override
		public String toString() {
			return Messages.getString("VU");
		}
	},
	A_REGLER(          (short)16384) {
		@Override
		public String toString() {
			return Messages.getString("A_REGLER");
		}
	},

	;

	final public short value;
	private XFlagStatutCrdsFormData(final short value) {
		this.value = value;
	}
	@Override
	public short getValue() {
		return this.value;
	}

	/**
	 * Matches one exact id only, so a combined value such as 6 (OUVERT plus FERMEE) returns null,
	 * as does a null argument.
	 */
	static public XFlagStatutCrdsFormData from(final Short value) {
		if (value != null) {
			for (final XFlagStatutCrdsFormData e : XFlagStatutCrdsFormData.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XFlagStatutCrdsFormData fromValue(final Short id) {
		return from(id);
	}
}
