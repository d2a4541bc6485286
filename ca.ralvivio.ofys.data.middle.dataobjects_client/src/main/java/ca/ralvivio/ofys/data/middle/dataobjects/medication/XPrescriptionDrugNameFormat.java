/*
 * Lists the drug name formats a prescription can use, each with a fixed integer id and a toString
 * that fetches localized text from Messages by key; from and fromValue turn a stored id back into
 * a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPrescriptionDrugNameFormat implements EnumWithValue<XPrescriptionDrugNameFormat>
{
	GENERIC(1)
	{
		@Override
		public String toString()
		{
			return Messages.getString("GENERIQUE");
		}
	},
	COMMERCIAL(2)
	{
		@Override
		public String toString()
		{
			return Messages.getString("COMMERCIAL");
		}
	},
	GENERIC_AND_COMMERCIAL(3)
	{
		@Override
		public String toString()
		{
			return Messages.getString("GENERIQUE_ET_COMMERCIAL");
		}
	},
	COMMERCIAL_AND_GENERIC(4)
	{
		@Override
		public String toString()
		{
			return Messages.getString("COMMERCIAL_ET_GENERIQUE");
		}
	};

	public final int id;

	@Override
	public int getValue()
	{
		return this.id;
	}

	private XPrescriptionDrugNameFormat(final int _id)
	{
		id = _id;
	}

	/**
	 * Linear scan over values(); a null argument or an id outside 1 to 4 returns null.
	 */
	public static XPrescriptionDrugNameFormat from(final Integer i)
	{
		if (i != null)
		{
			for (final XPrescriptionDrugNameFormat v : values())
			{
				if (v.id == i.intValue())
				{
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Delegates so that callers holding only the EnumWithValue interface decode ids the same way.
	 */
	@Override
	public XPrescriptionDrugNameFormat fromValue(final Integer i)
	{
		return from(i);
	}
}
