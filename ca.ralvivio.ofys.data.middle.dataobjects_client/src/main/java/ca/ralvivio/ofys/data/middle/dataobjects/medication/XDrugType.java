/*
 * Defines four drug categories, each with a fixed integer code and a toString that returns a label
 * looked up in Messages. The two from methods map a constant name or a code back to a constant,
 * and fromValue goes through the integer lookup.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XDrugType implements EnumWithValue<XDrugType> 
{
	REGULAR(0)
	{
		@Override
		public String toString() 
		{
			return Messages.getString("MEDICAMENT_REGULIER");
		}

	},
	NARCOTIC(1)
	{
		@Override
		public String toString() 
		{
			return Messages.getString("NARCOTIQUE");
		}

	},
	CONTROLED(2)
	{
		@Override
		public String toString() 
		{
			return Messages.getString("MEDICAMENT_CONTROLE");
		}
	},
	FOURNITURE(3)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FOURNITURE");
		}
	};

	public final int value;

	private XDrugType(int value) 
	{
		this.value = value;
	}

	@Override
	public int getValue() 
	{
		return value;
	}

	/**
	 * Matches the exact constant name, case-sensitively; a null or unknown name gives null.
	 */
	public static XDrugType from(String name)
	{
		if(name != null) 	for(XDrugType e : XDrugType.values()) 		if(e.name().equals(name)) return e;
		return null;
	}

	public static XDrugType from(Integer value) 
	{
		// Unlike the name lookup, a null or unknown code falls back to REGULAR rather than null,
		// so from(7) gives REGULAR.
		if(value != null)  	for(XDrugType e : XDrugType.values()) 		if(e.value == value.intValue()) return e;
		return REGULAR;
	}

	@Override
	public XDrugType fromValue(Integer id) 
	{
		return from(id);
	}
}
