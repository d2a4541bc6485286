/*
 * Lists the body systems or topics an encounter can be labelled with, each with a power-of-two
 * value and a localized display name. It also maps an integer back to a single label.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XEncounterLabel implements EnumWithValue<XEncounterLabel>
{
	SOCIAL(1)
	{
		@Override
		public String toString()
		{
			return Messages.getString("SOCIAL");
		}
	},
	ADDICTIONS(2)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ADDICTIONS");
		}
	},
	CHRONIC_PAIN_SYNDR(4)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CHRONIC_PAIN_SYNDR");
		}
	},
	PSY(8)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PSY");
		}
	},
	NEURO(16)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NEURO");
		}
	},
	ENT(32)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ENT");
		}
	},
	OPHTALMO(64)
	{
		@Override
		public String toString()
		{
			return Messages.getString("OPHTALMO");
		}
	},
	CARDIOVASC(128)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CARDIOVASC");
		}
	},
	PNEUMO(256)
	{
		@Override
		public String toString()
		{
			return Messages.getString("PNEUMO");
		}
	},
	DIGESTIVE(512)
	{
		@Override
		public String toString()
		{
			return Messages.getString("DIGESTIVE");
		}
	},
	UROLOGY(1024)
	{
		@Override
		public String toString()
		{
			return Messages.getString("UROLOGY");
		}
	},
	GYNECO(2048)
	{
		@Override
		public String toString()
		{
			return Messages.getString("GYNECO");
		}
	},
	OBST(4096)
	{
		@Override
		public String toString()
		{
			return Messages.getString("OBST");
		}
	},
	LOCOMOTOR(8192)
	{
		@Override
		public String toString()
		{
			return Messages.getString("LOCOMOTOR");
		}
	},
	DERMATO(16384)
	{
		@Override
		public String toString()
		{
			return Messages.getString("DERMATO");
		}
	},
	ENDOCRINO(32768)
	{
		@Override
		public String toString()
		{
			return Messages.getString("ENDOCRINO");
		}
	},
	NEPHRO(65536)
	{
		@Override
		public String toString()
		{
			return Messages.getString("NEPHRO");
		}
	},
	HEMATO(131072)
	{
		@Override
		public String toString()
		{
			return Messages.getString("HEMATO");
		}
	},
	INFECTIO(262144)
	{
		@Override
		public String toString()
		{
			return Messages.getString("INFECTIO");
		}
	},
	CANCERS(524288)
	{
		@Override
		public String toString()
		{
			return Messages.getString("CANCERS");
		}
	};
	/**
	 * Values run from 1 to 524288, each a different bit, so a set of labels fits in one int; for
	 * example, SOCIAL and PSY together give 1 | 8 = 9, and the 20 labels use bits 0 to 19.
	 */
	public final int value;

	/**
	 * A new constant needs the next unused power of two so that the bits stay distinct.
	 */
	private XEncounterLabel(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * Matches one value exactly and does not decode a combined mask: from(9) finds no constant and
	 * returns null, as do from(null) and from(0).
	 */
	public static XEncounterLabel from(final Integer value)
	{
		if (value != null)
		{
			for (final XEncounterLabel e : XEncounterLabel.values())
			{
				if (e.value == value.intValue())
				{
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Instance form of from, for callers that hold a constant and need the static lookup.
	 */
	@Override
	public XEncounterLabel fromValue(final Integer id)
	{
		return XEncounterLabel.from(id);
	}
}
