/*
 * Three kinds of allergy entry with localized labels; value is the ordinal, and from looks up a
 * constant by name or value, returning null on no match.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * Enum for the allergy type
 */
public enum XAllergyType {

	ALLERGY {
		@Override 
		public String toString(){
			return Messages.getString("BaseAllergy.ALLERGY");
		}
	},
	INTOLERANCE {
		@Override 
		public String toString(){
			return Messages.getString("Allergy.INTOLERANCE");
		}
	},
	NON_EFFICACE {
		@Override 
		public String toString(){
			return Messages.getString("NON_EFFICACE");
		}
	};

	public final int value;

	XAllergyType() {
		// The ordinal gives ALLERGY 0, INTOLERANCE 1 and NON_EFFICACE 2, and reordering the
		// constants changes these stored values.
		this.value = ordinal();
	}

	public static XAllergyType from(String value) {
		if (value != null) {
			for (XAllergyType e : values()) {
				if (value.equals(e.name())) {
					return e;
				}
			}
		}

		return null;
	}

	public static XAllergyType from(Integer value) {
		if (value != null) {
			for (XAllergyType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}

		return null;
	}

}
