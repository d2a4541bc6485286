/*
 * Lists employee roles with integer ids and display names from the Messages lookup, and turns an
 * integer back into a role through from or fromValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.employee;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XEmployeeType implements EnumWithValue<XEmployeeType> {
	/**
	 * Ids run from 0 to 11 in declaration order, so each id currently equals the constant's
	 * ordinal, and from depends on that match.
	 */
	RECEPTIONISTE(0) {
		@Override
		public String toString() {
			return Messages.getString("RECEPTIONISTE");
		}
	},
	SECRETAIRE(1) {
		@Override
		public String toString() {
			return Messages.getString("SECRETAIRE");
		}
	},
	SECRETAIRE_MEDICALE(2) {
		@Override
		public String toString() {
			return Messages.getString("SECRETAIRE_MEDICALE");
		}
	},
	ADMINISTRATEUR(3) {
		@Override
		public String toString() {
			return Messages.getString("ADMINISTRATEUR");
		}
	},
	COMPTABLE(4) {
		@Override
		public String toString() {
			return Messages.getString("COMPTABLE");
		}
	},
	INFIRMIERIERE(5) {
		@Override
		public String toString() {
			return Messages.getString("INFIRMIERIERE");
		}
	},
	AIDE_AU_MEDECIN(6) {
		@Override
		public String toString() {
			return Messages.getString("AIDE_AU_MEDECIN");
		}
	},
	PSYCHOLOGUE(7) {
		@Override
		public String toString() {
			return Messages.getString("PSYCHOLOGUE");
		}
	},
	TRAVAILLEUR_SOCIAL(8) {
		@Override
		public String toString() {
			return Messages.getString("TRAVAILLEUR_SOCIAL");
		}
	},
	AUTRE(9) {
		@Override
		public String toString() {
			return Messages.getString("AUTRE");
		}
	},
	SUPPORT_TECHNIQUE(10) {
		@Override
		public String toString() {
			return Messages.getString("SUPPORT_TECHNIQUE");
		}
	},
	INFIRMIERIERE_GMF(11) {
		@Override
		public String toString() {
			return Messages.getString("INFIRMIERIERE_GMF");
		}
	},
	;

	final public int value;
	private XEmployeeType(final int id) {
		this.value = id;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	/**
	 * Compares against ordinal() rather than the value field, so it returns the intended role only
	 * while ids stay equal to declaration positions. Inserting a constant before AUTRE would shift
	 * every later lookup. A null or an out-of-range number such as 12 returns null.
	 */
	static public XEmployeeType from(final Integer value) {
		if (value != null) {
			final int intValue = value.intValue();
			for (final XEmployeeType e : XEmployeeType.values()) {
				if (e.ordinal() == intValue) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XEmployeeType fromValue(final Integer id) {
		return from(id);
	}
}
