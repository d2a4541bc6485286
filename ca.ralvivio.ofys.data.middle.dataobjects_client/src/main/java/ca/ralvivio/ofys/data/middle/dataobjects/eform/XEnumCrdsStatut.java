/*
 * Lists the top-level CRDS request statuses, each with a short numeric id, a status code string
 * and a searchable flag. A constant is resolved by id through from and fromValue, or by code
 * through fromCrdsCode. The code lookup compares a hash cached at construction and returns the
 * first match in declaration order. That order differs from id order, since FERMEE (9) follows
 * safirActionRequiseCrds (17).
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XEnumCrdsStatut implements EnumWithShortValue<XEnumCrdsStatut> {
	A_COMPLETER((short) 1,	"385643006",	false) {
		@Override
		public String toString() {
			return "À compléter";
		}
	},
	NON_VERIFIE((short) 2,	"54861000087107",	false) {
		@Override
		public String toString() {
			return "Non validée";
		}
	},

	// CRDS
	DEMANDE_RECUE((short) 3,	"Reçue CRDS",	true) {
		@Override
		public String toString() {
			return "Reçue CRDS";
		}
	},

	safirAttenteAssignation((short) 4,	"385655000",	true) {
		@Override
		public String toString() {
			return "En attente réception CRDS";
		}
	},

	safirAttentePriseCharge((short) 5,	"103321005",	false) {
		@Override
		public String toString() {
			return "En attente de prise en charge";
		}
	},


	// DEMANDEUR
	safirActioinRequiseDemandeur((short) 6,	"443942000",	false) {
		@Override
		public String toString() {
			return "Action requise - Demandeur";
		}
	},

	safirRetourDemandeur((short) 14,	"7528007",	false) {
		@Override
		public String toString() {
			return "Retour d'informations au demandeur";
		}
	},

	safirAttenteConfirmDemandeur((short) 15,	"385642001",	false) {
		@Override
		public String toString() {
			return "En attente de confirmation - demandeur";
		}
	},


	// CRDS
	safirActionRequiseCrds((short) 17,	"103329007",	false) {
		@Override
		public String toString() {
			return "Action requise - intervention manuelle du CRDS";
		}
	},

	// TERMINE
	FERMEE((short) 9,	"29179001",	true) {
		@Override
		public String toString() {
			return "Fermée";
		}
	},

	ANNULEE((short) 10,	"89925002",	false) {
		@Override
		public String toString() {
			return "Annulée par le CRDS";
		}
	},
	safirAnnulation((short) 16,	"89925002",	false) {
		@Override
		public String toString() {
			return "Annulation par Safir";
		}
	},
	;

	final public short value;
	final public String code;
	/**
	 * True only for DEMANDE_RECUE, safirAttenteAssignation and FERMEE.
	 */
	final public boolean searchable;
	final public int hashCodeStatut;

	/**
	 * The codeStatut argument is stored in the code field and must be non-null, because its hash
	 * is taken here.
	 */
	private XEnumCrdsStatut(final short value, final String codeStatut, final boolean searchable) {
		this.value = value;
		this.code = codeStatut;
		this.searchable = searchable;
		this.hashCodeStatut = this.code.hashCode();
	}

	@Override
	public short getValue() {
		return this.value;
	}

	/**
	 * Linear scan over values(); a null or an unknown id such as 7 returns null.
	 */
	static public XEnumCrdsStatut from(final Short value) {
		if (value != null) {
			for (final XEnumCrdsStatut e : XEnumCrdsStatut.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XEnumCrdsStatut fromValue(final Short id) {
		return from(id);
	}


	/**
	 * ANNULEE and safirAnnulation share code 89925002, so this returns ANNULEE for that code and
	 * never reaches safirAnnulation.
	 */
	static public XEnumCrdsStatut fromCrdsCode(final String c) {
		if (c != null) {
			final int hc = c.hashCode();

			for (final XEnumCrdsStatut e : XEnumCrdsStatut.values()) {
				if (e.hashCodeStatut == hc) {
					return e;
				}
			}
		}
		return null;
	}
}
