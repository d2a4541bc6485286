/*
 * Enumerates the sub-statuses of a CRDS response. Each constant ties together a short numeric id,
 * a status code string, a searchable flag and a parent XEnumCrdsStatut. from and fromValue find a
 * constant by numeric id. The fromCrdsCode overloads find one by code, optionally narrowed by
 * parent status. Code lookups compare precomputed String hash codes rather than the strings, every
 * scan walks values() in declaration order so the first match wins, and null comes back when
 * nothing matches.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithShortValue;

/**
 * Statues spécifique à la réponse au CRDS
 */
public enum XEnumCrdsSousStatut implements EnumWithShortValue<XEnumCrdsSousStatut> {
	/**
	 * The display text below is shared with CONS_ENCORE_NEC, but the two differ in code and
	 * parent, so toString alone cannot tell them apart.
	 */
	CONS_ENCORE_NEC_NOTE((short) 31,	"54751000087104",	true, XEnumCrdsStatut.safirAttenteAssignation) {
		@Override
		public String toString() {
			return "Consultation spécialisée encore nécessaire";
		}
	},

	CONS_ENCORE_NEC((short) 32,	"29179001",	true, XEnumCrdsStatut.DEMANDE_RECUE) {
		@Override
		public String toString() {
			return "Consultation spécialisée encore nécessaire";
		}
	},


	PT_PLUS_BESOIN((short) 95,	"184179006",	true, XEnumCrdsStatut.FERMEE) {
		@Override
		public String toString() {
			// These closed-status entries take their display text from the Messages lookup by key,
			// while most other constants return a fixed literal.
			return Messages.getString("PT_PLUS_BESOIN");
		}
	},
	DEJA_VU_SPEC((short) 96,	"705055006",	true, XEnumCrdsStatut.FERMEE) {
		@Override
		public String toString() {
			return Messages.getString("DEJA_VU_SPEC");
		}
	},

	PT_DCD((short) 97,	"419099009",	true, XEnumCrdsStatut.FERMEE) {
		@Override
		public String toString() {
			return Messages.getString("PT_DCD");
		}
	},
	DOUBLON((short) 98,	"54731000087108",	true, XEnumCrdsStatut.FERMEE) {
		@Override
		public String toString() {
			return "Doublon - demande déjà existante";
		}
	},
	PT_INJOIGNABLE((short) 99,	"55111000087100",	true, XEnumCrdsStatut.FERMEE) {
		@Override
		public String toString() {
			return Messages.getString("PT_INJOIGNABLE");
		}
	},

	/**
	 * Code 281331007 is also used by safirActionBesoinPlusInfo and only the parent differs, so the
	 * two-argument fromCrdsCode is needed to reach the later constant.
	 */
	safirActionBesoinInfoSupp((short) 2001,	"281331007",	false, XEnumCrdsStatut.safirActioinRequiseDemandeur) {
		@Override
		public String toString() {
			return "Besoin de plus d'information";
		}
	},
	safirActionIncap((short) 2002,	"371151008",	false, XEnumCrdsStatut.safirActioinRequiseDemandeur) {
		@Override
		public String toString() {
			return "Dans l'incapacité de répondre";
		}
	},
	safirActionMauvSpec((short) 2003,	"408408004",	false, XEnumCrdsStatut.safirActioinRequiseDemandeur) {
		@Override
		public String toString() {
			return "Mauvaise spécialité";
		}
	},

	safirActionBesoinPlusInfo((short) 2004,	"281331007",	false, XEnumCrdsStatut.safirRetourDemandeur) {
		@Override
		public String toString() {
			return "Besoin de plus d'information";
		}
	},
	safirActionPlusInfoEnvParDem((short) 2005,	"55091000087107",	false, XEnumCrdsStatut.safirRetourDemandeur) {
		@Override
		public String toString() {
			return "Complément d’information envoyé par le demandeur";
		}
	},

	safirActionRepRecue((short) 2006,	"185004005",	false, XEnumCrdsStatut.safirAttenteConfirmDemandeur) {
		@Override
		public String toString() {
			return "Réponse reçue";
		}
	},

	safirActionAucuneMdSpec((short) 2007,	"398034002",	false, XEnumCrdsStatut.safirActionRequiseCrds) {
		@Override
		public String toString() {
			return "Aucun médecin spécialiste disponible";
		}
	},

	safirAnnulationCRDSAbsRess((short) 2008,	"413332002",	false, XEnumCrdsStatut.safirAnnulation) {
		@Override
		public String toString() {
			return "Annulée par le CRDS : Absence de ressources";
		}
	},
	safirAnnulationCRDSAutre((short) 2009,	"50911000087105",	false, XEnumCrdsStatut.safirAnnulation) {
		@Override
		public String toString() {
			return "Annulée par le CRDS : Autre";
		}
	},
	safirAnnulationCRDSParDem((short) 2010,	"54781000087107",	false, XEnumCrdsStatut.safirAnnulation) {
		@Override
		public String toString() {
			return "Annulée par le CRDS : Par le demandeur";
		}
	},

	safirNouvelleAssign((short) 2020,	"safirNouvelleAssign",	false, XEnumCrdsStatut.safirAttentePriseCharge) {
		@Override
		public String toString() {
			return "Nouvelle assignation";
		}
	},

	safirSansObjet((short) 2030,	"276727009",	false, XEnumCrdsStatut.DEMANDE_RECUE) {
		@Override
		public String toString() {
			return "";
		}
	},


	;

	final public short value;
	/**
	 * Must be non-null, because the constructor calls hashCode on it and a null code would fail
	 * class initialization.
	 */
	final public String codeStatut;
	final public boolean searchable;
	final public XEnumCrdsStatut parent;
	/**
	 * Hash of codeStatut, computed once so that code lookups compare ints instead of strings.
	 */
	final public int hashCodeStatut;

	private XEnumCrdsSousStatut(final short value, final String codeStatut, final boolean searchable, final XEnumCrdsStatut parent) {
		this.value = value;
		this.codeStatut = codeStatut;
		this.searchable = searchable;
		this.hashCodeStatut = this.codeStatut.hashCode();
		this.parent = parent;
	}

	@Override
	public short getValue() {
		return this.value;
	}

	/**
	 * After the null guard, the Short is unboxed for each comparison. A null id, or an id no
	 * constant holds such as 33, returns null.
	 */
	static public XEnumCrdsSousStatut from(final Short value) {
		if (value != null) {
			for (final XEnumCrdsSousStatut e : XEnumCrdsSousStatut.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XEnumCrdsSousStatut fromValue(final Short id) {
		return from(id);
	}


	/**
	 * Matches on the hash of c and on the hash of the parent's code, not on the parent constant
	 * itself, so parents sharing a code match alike. ANNULEE and safirAnnulation both use
	 * 89925002, so passing ANNULEE with code 413332002 returns safirAnnulationCRDSAbsRess. With
	 * code 281331007 and parent safirRetourDemandeur, the result is safirActionBesoinPlusInfo.
	 */
	static public XEnumCrdsSousStatut fromCrdsCode(final String c, final XEnumCrdsStatut s) {
		if (c != null && s != null) {
			final int hc = c.hashCode();

			for (final XEnumCrdsSousStatut e : XEnumCrdsSousStatut.values()) {
				if (e.hashCodeStatut == hc && s.hashCodeStatut == e.parent.hashCodeStatut) {
					return e;
				}
			}
		}
		return null;
	}


	/**
	 * With no parent, the first constant in declaration order wins, so code 281331007 always
	 * yields safirActionBesoinInfoSupp and never safirActionBesoinPlusInfo.
	 */
	static public XEnumCrdsSousStatut fromCrdsCode(final String c) {
		if (c != null) {
			final int hc = c.hashCode();

			for (final XEnumCrdsSousStatut e : XEnumCrdsSousStatut.values()) {
				if (e.hashCodeStatut == hc) {
					return e;
				}
			}
		}
		return null;
	}


}
