/*
 * Seven severity levels with explicit values 0 to 6 and localized labels from Messages. Lookup by
 * name or by value returns null when nothing matches, and fromValue exposes the value lookup
 * through EnumWithValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Enum for the allergy severity
 */
public enum XAllergySeverity implements EnumWithValue<XAllergySeverity> {

	NA(0) {
		@Override 
		public String toString(){
			return Messages.getString("SO");
		}
	},
	LIGHT(1) {
		@Override 
		public String toString(){
			return Messages.getString("LEGER");
		}
	},
	MODERATE(2) {
		@Override 
		public String toString(){
			return Messages.getString("MODERE");
		}
	},
	POTENTIALLY_SERIOUS(3) {
		@Override 
		public String toString(){
			return Messages.getString("POTENTIELLEMENT_GRAVE");
		}
	},
	SERIOUS(4) {
		@Override 
		public String toString(){
			return Messages.getString("GRAVE");
		}
	},
	VERY_SERIOUS(5) {
		@Override 
		public String toString(){
			return Messages.getString("TRES_GRAVE");
		}
	},
	POTENTIALLY_MORTAL(6) {
		@Override 
		public String toString(){
			return Messages.getString("POTENTIELLEMENT_MORTELLE");
		}
	};

	public final int value;

	/**
	 * Values are set explicitly, so reordering the constants does not change them, unlike
	 * ordinal-based enums.
	 */
	XAllergySeverity(int v) {
		this.value = v;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	public static XAllergySeverity from(String value) {
		if (value != null) {
			for (XAllergySeverity e : values()) {
				// Compares the constant name, case-sensitively, not the label.
				if (value.equals(e.name())) {
					return e;
				}
			}
		}

		return null;
	}

	public static XAllergySeverity from(Integer value) {
		if (value != null) {
			for (XAllergySeverity e : values()) {
				// Example: from(4) returns SERIOUS, while from(7) or from(null) returns null.
				if (e.value == value) {
					return e;
				}
			}
		}

		return null;
	}

	/**
	 * @see ca.ralvivio.ofys.util.EnumWithValue#fromValue(java.lang.Integer)
	 */
	@Override
	public XAllergySeverity fromValue(Integer id) {
		// Ignores the receiver, so NA.fromValue(3) returns POTENTIALLY_SERIOUS.
		return XAllergySeverity.from(id);
	}
}
