/*
 * Lists encounter types, each tied to a fixed integer value and to display text obtained from
 * Messages.getString with a key. The value is what from and fromValue search for, while toString
 * gives the label. Values run 1, 2 and then 11 to 43 with no duplicates, so 3 to 10 and anything
 * above 43 map to no constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XEncounterType implements EnumWithValue<XEncounterType>
{
	/**
	 * Each constant overrides toString in its own body. name() therefore still returns the
	 * constant name while toString returns the looked-up text, so code needing a stable identifier
	 * should use name() or value.
	 */
	MODIF_SOMM(1)
	{
		@Override
		public String toString()
		{
			return Messages.getString("MODIF_SOMM");
		}
	},
	IMP_RX(2)
	{
		@Override
		public String toString()
		{
			return Messages.getString("IMP_RX");
		}
	},
	
	/**
	 * Numbering jumps from 2 to 11 here; from(3) through from(10) return null.
	 */
	VIS_SAI(11)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VIS_SAI");
		}
	},
	VIS_PER(12)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VIS_PER");
		}
	},
	VIS_PER_PED(13)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VIS_PER_PED");
		}
	},
	SUIVI_DB(14)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_DB");
		}
	},
	SUIVI_HTA(15)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_HTA");
		}

	},
	SUIVI_INF(16)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_INF");
		}
	},
	SUIVI_INR(17)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_INR");
		}
	},
	SUIVI_NUTR(18)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_NUTR");
		}
	},
	SUIVI_PSY(19)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_PSY");
		}
	},
	SUIVI_TEL(20)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_TEL");
		}
	},
	SUIVI_RESULTATS(21)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_RESULTATS");
		}
	},
	SUIVI_SAI(22)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_SAI");
		}
	},
	SUIVI_GROSS(23)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_GROSS");
		}
	},
	VIS_GROSS_1IERE(24)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VIS_GROSS");
		}
	},
	CONSULTATION(25)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CONSULTATION");
		}
	},
	EX_MED(26)
	{
		@Override
		public String toString()
		{
			return Messages.getString("EX_MED");
		}
	},
	PRISE_CHARGE(27)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PRISE_CHARGE");
		}
	},
	ORDONNANCES(28)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ORDONNANCES");
		}
	},
	SRV(29)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SRV");
		}
	},
	VAC_DESENSIB(30)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VAC_DESENSIB");
		}
	},
	DEM_CONSULT(31)
	{
		@Override
		public String toString()
		{
			return Messages.getString("DEM_CONSULT");
		}
	},
	DEM_EXAMEN(32)
	{
		@Override
		public String toString()
		{
			return Messages.getString("DEM_EXAMEN");
		}
	},
	FORM_ADM(33)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FORM_ADM");
		}
	},
	CNESST(34)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CNESST");
		}
	},
	RAISON_ADM(35)
	{
		@Override
		public String toString()
		{
			return Messages.getString("RAISON_ADM");
		}
	},
	NO_RAISON(36)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NO_RAISON");
		}
	},
	VOIR_RAISON(37)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VOIR_RAISON");
		}
	},
	DOC_SCAN(38)
	{
		@Override
		public String toString()
		{
			return Messages.getString("DOC_SCAN");
		}
	},
	NO_SHOW(39)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NO_SHOW");
		}
	},
	VIS_DOM(40)
	{
		@Override
		public String toString()
		{
			return Messages.getString("VIS_DOM");
		}
	},
	SUIVI_TS(41)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SUIVI_TS");
		}
	},
	NUMERISATION(42)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NUMERISATION");
		}
	},
	COORDINATION(43)
	{
		@Override
		public String toString()
		{
			return Messages.getString("COORDINATION");
		}
	};
	
	/**
	 * Public and final, so it can be read directly as well as through getValue. It must stay
	 * unique per constant, because from returns the first match in declaration order.
	 */
	public final int value;
	
	private XEncounterType(int value)
	{
		this.value = value;
	}
	
	@Override
	public int getValue()
	{
		return this.value;
	}
	
	/**
	 * Scans values() in order. Null or unmatched input returns null instead of throwing, so
	 * callers must handle null. The Integer is unboxed for the comparison only after the null
	 * check. Example: from(24) returns VIS_GROSS_1IERE, and from(5) returns null.
	 */
	static
	public XEncounterType from(Integer value)
	{
		if (value != null)
			for (XEncounterType e : XEncounterType.values())
				if (e.value == value)
					return e;
		return null;
	}

	/**
	 * Ignores which constant it is called on and delegates to the static lookup, so any constant
	 * can serve as the EnumWithValue entry point for turning an integer into a type.
	 */
	@Override
	public XEncounterType fromValue(Integer id)
	{
		return from (id);
	}
}
