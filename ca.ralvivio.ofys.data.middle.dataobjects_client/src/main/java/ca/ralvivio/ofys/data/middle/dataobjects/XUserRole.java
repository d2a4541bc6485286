/*
 * Enumerates the user roles, each with a distinct single-bit value so a set of roles can be packed
 * into one int, and a localized display name from Messages, except MIRTH, which uses a literal.
 * Static helpers rank roles, pair the two secretary roles, derive assignable role sets and map an
 * int back to a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.Pair;

import java.util.EnumSet;

public enum XUserRole implements EnumWithValue<XUserRole> {
	INFODATA(0x01) {
		@Override
		public String toString() {
			return Messages.getString("INFODATA");
		}
	},
	ADMIN(0x02) {
		@Override
		public String toString() {
			return Messages.getString("ADMINISTRATEUR");
		}
	},
	SECRETARY(0x04) {
		@Override
		public String toString() {
			return Messages.getString("SECRETAIRE");
		}
	},
	HEALTHCARE_PROVIDER(0x08) {
		@Override
		public String toString() {
			return Messages.getString("CLINICIEN");
		}
	},
	MEDICAL_SECRETARY(0x10) {
		@Override
		public String toString() {
			return Messages.getString("SECRETAIRE_MEDICAL");
		}
	},
	CRISIS(0x20) {
		@Override
		public String toString() {
			return Messages.getString("CRISE");
		}
	},
	STAGIAIRE(0x40) {
		@Override
		public String toString() {
			return Messages.getString("STAGIAIRE");
		}
	},
	USER_MANAGEMENT(0x80) {
		@Override
		public String toString() {
			return Messages.getString("GESTION_DES_UTILISATEURS");
		}
	},
	BILLING(0x100) {
		@Override
		public String toString() {
			return Messages.getString("FACTURATION");
		}
	},
	SOFY(0x200) {
		@Override
		public String toString() {
			return Messages.getString("SOFY");
		}
	},
	ANONYMOUS(0x400) {
		@Override
		public String toString() {
			return Messages.getString("ANONYMOUS");
		}
	},
	IMPORT(0x800) {
		@Override
		public String toString() {
			return Messages.getString("IMPORT");
		}
	},
	HUB(0x1000) {
		@Override
		public String toString() {
			return Messages.getString("HUB");
		}
	},
	MIRTH(0x2000) {
		@Override
		public String toString() {
			return "MIRTH";
		}
	},
	;

	/**
	 * Powers of two from 0x01 to 0x2000; a new constant needs an unused bit or packed sets will
	 * collide.
	 */
	public final int value;

	private XUserRole(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	/**
	 * Returns the first match in a fixed priority order, USER_MANAGEMENT highest and SOFY lowest;
	 * CRISIS, ANONYMOUS, IMPORT, HUB and MIRTH are never returned, so an empty set or one holding
	 * only those gives null. For {SECRETARY, HEALTHCARE_PROVIDER} the result is
	 * HEALTHCARE_PROVIDER.
	 */
	public static XUserRole getMaxXUserRoleValueFromEnumSet(EnumSet<XUserRole> roles) {
		if (roles.contains(USER_MANAGEMENT))
			return USER_MANAGEMENT;
		if (roles.contains(ADMIN))
			return ADMIN;

		if (roles.contains(HEALTHCARE_PROVIDER))
			return HEALTHCARE_PROVIDER;
		if (roles.contains(STAGIAIRE))
			return STAGIAIRE;

		if (roles.contains(SECRETARY))
			return SECRETARY;
		if (roles.contains(MEDICAL_SECRETARY))
			return MEDICAL_SECRETARY;

		if (roles.contains(INFODATA))
			return INFODATA;
		if (roles.contains(SOFY))
			return SOFY;

		return null;
	}

	/**
	 * Swaps SECRETARY and MEDICAL_SECRETARY; any other role, including null, comes back unchanged.
	 */
	public static XUserRole ensureComplementaryRole(XUserRole role) {
		if (role == XUserRole.SECRETARY)
			return MEDICAL_SECRETARY;
		if (role == XUserRole.MEDICAL_SECRETARY)
			return XUserRole.SECRETARY;
		return role;
	}

	/**
	 * Only the first matching branch applies, checked in the order INFODATA, clinician roles,
	 * secretary roles. With maxed true each branch adds just its top role; for {SECRETARY} with
	 * maxed false the first set is {MEDICAL_SECRETARY, SECRETARY} and the second
	 * {HEALTHCARE_PROVIDER, STAGIAIRE}. A set matching no branch gives two empty sets.
	 */
	public static Pair<EnumSet<XUserRole>, EnumSet<XUserRole>> getRoleByRightsForRoles(EnumSet<XUserRole> roles, boolean maxed) {
		Pair<EnumSet<XUserRole>, EnumSet<XUserRole>> pair = new Pair<EnumSet<XUserRole>, EnumSet<XUserRole>>(EnumSet.noneOf(XUserRole.class), EnumSet.noneOf(XUserRole.class));

		if (roles.contains(INFODATA)) {
			pair.first.add(INFODATA);
		} else if (roles.contains(HEALTHCARE_PROVIDER) || roles.contains(STAGIAIRE)) {
			pair.first.add(HEALTHCARE_PROVIDER);
			if (!maxed)
				pair.first.add(STAGIAIRE);
		} else if (roles.contains(MEDICAL_SECRETARY) || roles.contains(SECRETARY)) {
			pair.first.add(MEDICAL_SECRETARY);
			if (!maxed) {
				pair.first.add(SECRETARY);
				pair.second.add(HEALTHCARE_PROVIDER);
				pair.second.add(STAGIAIRE);
			}
		}
		return pair;
	}

	/**
	 * Linear scan comparing the unboxed value; null, or a value matching no single constant such
	 * as a packed combination, returns null.
	 */
	public static XUserRole from(Integer value) {
		if (value != null)
			for (XUserRole e : XUserRole.values())
				if (e.value == value)
					return e;
		return null;
	}

	@Override
	public XUserRole fromValue(Integer id) {
		return from(id);
	}
}
