/*
 * Maps the allergy type codes 8 to 14 to constants and gives each a localized label through
 * Messages. Stored codes go back through from or fromValue, and a null or unknown code, such as 7,
 * returns null. ANATOMICAL_CLASS and CHEMICAL_CLASS both read the ATC_CLASS key, so their labels
 * are identical and only id or the constant tells them apart.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XRxAllergyTypeCode implements EnumWithValue<XRxAllergyTypeCode> {
	ANATOMICAL_CLASS(8) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("ATC_CLASS");
		}
	},
	CHEMICAL_CLASS(9) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("ATC_CLASS");
		}
	},
	THERAPEUTIC_CLASS(10) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("AHFS_CLASS");
		}
	},
	GENERIC(11) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("GENERIC_NAME");
		}
	},
	COMPOSITE_GENERIC(12) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("COMPOUND");
		}
	},
	BRANDED_PRODUCT(13) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("BRAND_NAME");
		}
	},
	INGREDIENT(14) {
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return Messages.getString("INGREDIENT");
		}
	};
	
	/**
	 * Persisted code; keep it unique, since from returns the first match.
	 */
	public final int id;
	
	private XRxAllergyTypeCode(final int id) {
		this.id = id;
	}
	
	public static XRxAllergyTypeCode from(final Integer value) {
		if (value != null) {
			for (final XRxAllergyTypeCode e : XRxAllergyTypeCode.values()) {
				if (e.id == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return this.id;
	}

	@Override
	public XRxAllergyTypeCode fromValue(Integer id) {
		return from(id);
	}	
}
