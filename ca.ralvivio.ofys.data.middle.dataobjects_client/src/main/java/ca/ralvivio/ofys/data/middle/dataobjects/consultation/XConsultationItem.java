/*
 * Lists the kinds of patient data a consultation can carry, each with an int code and a label
 * fetched from Messages on every toString call. The codes are distinct powers of two, from 1 to
 * 256, and from maps a single code back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.consultation;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XConsultationItem implements EnumWithValue<XConsultationItem> {
	ALLERGY(1) {
		@Override
		public String toString() {
			return Messages.getString("ALLERGIES");
		}
	},
	INTOLERANCES(2) {
		@Override
		public String toString() {
			return Messages.getString("INTOLERANCES");
		}
	},
	MEDICATION(4) {
		@Override
		public String toString() {
			return Messages.getString("MEDICATION");
		}
	},
	PREVIOUS_MEDICAL_HISTORY(8) {
		@Override
		public String toString() {
			return Messages.getString("ANTECEDENTS_MEDICAUX");
		}
	},
	INTERVENTION(16) {
		@Override
		public String toString() {
			return Messages.getString("TRAITEMENTS_ET_CHIRURGIES");
		}
	},
	PREVIOUS_FAMILY_HISTORY(32) {
		@Override
		public String toString() {
			return Messages.getString("ANTECEDENTS_FAMILIAUX");
		}
	},
	IMMUNIZATION(64) {
		@Override
		public String toString() {
			return Messages.getString("IMMUNISATIONS");
		}
	},
	HABITUS(128) {
		@Override
		public String toString() {
			return Messages.getString("HABITUS");
		}
	},
	DIAGNOSTIC(256) {
		@Override
		public String toString() {
			return Messages.getString("DIAGNOSTIQUES");
		}
	};
	
	/**
	 * Public and final, so callers may read the code directly; getValue returns the same number.
	 */
	public final int value;
	
	private XConsultationItem(int v) {
		this.value = v;
	}
	
	@Override
	public int getValue() {
		return value;
	}
	
	/**
	 * Matches only one exact code: 4 gives MEDICATION, while a sum such as 3 (1 plus 2), zero, an
	 * unknown number or null all give null. Callers must handle that null.
	 */
	public static XConsultationItem from(Integer value) {
		if (value != null) {
			for (XConsultationItem e : values()) {
				if (e.value == value.intValue()) {
					return e;
				}
			}
		}
		return null;
	}
	
	@Override
	public XConsultationItem fromValue(Integer id) {
		return from(id);
	}
}
