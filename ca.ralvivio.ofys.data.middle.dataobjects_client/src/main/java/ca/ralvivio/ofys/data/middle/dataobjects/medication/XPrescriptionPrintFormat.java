/*
 * Lists the print layouts for a prescription, each with a fixed integer value and localized text
 * taken from Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPrescriptionPrintFormat implements EnumWithValue<XPrescriptionPrintFormat>
{
	LETTER(0)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FORMAT_LETTRE");
		}
	},
	PRESCRIPTION(1)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FORMAT_ORDONNANCE");
		}
	},
	PRESCRIPTION3PCES(2)
	{
		@Override
		public String toString()
		{
			return Messages.getString("FORMAT_ORDONNANCE_3PCES");
		}
	};

	/**
	 * The stored code, 0 to 2, returned by getValue and matched by from.
	 */
	public final int value;

	@Override
	public int getValue()
	{
		return this.value;
	}

	XPrescriptionPrintFormat(final int _value)
	{
		this.value = _value;
	}

	/**
	 * Delegates to from, so decoding through the EnumWithValue interface gives the same result.
	 */
	@Override
	public XPrescriptionPrintFormat fromValue(final Integer i)
	{
		return from(i);
	}

	/**
	 * Linear scan over values(); a null input or a code with no constant gives null.
	 */
	public static XPrescriptionPrintFormat from(final Integer i)
	{
		if (i != null)
		{
			for (final XPrescriptionPrintFormat v : values())
			{
				if (v.value == i.intValue())
				{
					return v;
				}
			}
		}
		return null;
	}
}
