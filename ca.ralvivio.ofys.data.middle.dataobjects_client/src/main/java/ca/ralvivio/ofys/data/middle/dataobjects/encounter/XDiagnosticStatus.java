/*
 * Lists the certainty states a diagnosis can have, shows each through a localized message, and
 * maps each state to and from the integer stored for it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XDiagnosticStatus implements EnumWithValue<XDiagnosticStatus>
{
	NA
	{
		@Override
		public String toString()
		{
			return Messages.getString("SO");
		}
	},
	UNLIKELY
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_UNLIKELY");
		}
	},
	POSSIBLE
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_POSSIBLE");
		}
	},
	PROBABLE
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_PROBABLE");
		}
	},
	TEMPORARY
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_TEMPORARY");
		}
	},
	CONFIRMED
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_CONFIRMED");
		}
	},
	ELIMINE
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIAGNOSTIC_ELIMINE");
		}
	};
	/**
	 * The stored integer is the ordinal, so inserting or reordering constants changes the meaning
	 * of values already saved; today CONFIRMED is 5 and ELIMINE is 6.
	 */
	public final int value = this.ordinal();

	/**
	 * Searches every constant in turn and returns null for a null argument or for a number that
	 * matches no constant, such as from(7).
	 */
	public static XDiagnosticStatus from(final Integer value)
	{
		if (value != null)
		{
			for (final XDiagnosticStatus e : XDiagnosticStatus.values())
			{
				if (e.value == value)
				{
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public int getValue()
	{
		return this.value;
	}

	@Override
	public XDiagnosticStatus fromValue(final Integer id)
	{
		return XDiagnosticStatus.from(id);
	}
}
