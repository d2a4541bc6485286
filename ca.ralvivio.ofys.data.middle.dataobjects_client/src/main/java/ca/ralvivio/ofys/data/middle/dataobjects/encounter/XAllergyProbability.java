/*
 * Eight constants whose toString returns a localized label looked up in Messages by key. Each
 * carries a numeric value, and two from lookups map a name or a number back to a constant,
 * returning null for null or unmatched input.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * Enum for the allergy probabilities
 */
public enum XAllergyProbability {

	NA {
		@Override 
		public String toString(){
			return Messages.getString("SO");
		}
	},
	POSSIBLE {
		@Override 
		public String toString(){
			return Messages.getString("REACTION_ALLERGIQUE_POSSIBLE");
		}
	},
	PROBABLE {
		@Override 
		public String toString(){
			return Messages.getString("REACTION_ALLERGIQUE_PROBABLE");
		}
	},
	CERTAINE {
		@Override 
		public String toString(){
			return Messages.getString("REACTION_ALLERGIQUE_CERTAINE");
		}
	},
	INT_POSSIBLE {
		@Override 
		public String toString(){
			return Messages.getString("INTOLERANCE_POSSIBLE");
		}
	},
	INT_PROBABLE {
		@Override 
		public String toString(){
			return Messages.getString("INTOLERANCE_PROBABLE");
		}
	},
	INT_CERTAINE {
		@Override 
		public String toString(){
			return Messages.getString("INTOLERANCE_CERTAINE");
		}
	},
	NON_EFFICACE {
		@Override 
		public String toString(){
			return Messages.getString("NON_EFFICACE");
		}
	};

	public final int value;

	XAllergyProbability() {
		// value is the ordinal, so inserting or reordering constants changes it: here CERTAINE is
		// 3 and NON_EFFICACE is 7.
		this.value = ordinal();
	}

	public static XAllergyProbability from(String value) {
		if (value != null) {
			for (XAllergyProbability e : values()) {
				// Matches name() exactly and case-sensitively, not the localized toString.
				if (value.equals(e.name())) {
					return e;
				}
			}
		}

		return null;
	}

	public static XAllergyProbability from(Integer value) {
		if (value != null) {
			for (XAllergyProbability e : values()) {
				// The Integer is unboxed for the comparison; from(8) returns null.
				if (e.value == value) {
					return e;
				}
			}
		}

		return null;
	}

}
