/*
 * Lists document kinds, each with a fixed stored integer, a message key for display and the
 * visualizer type used to open that kind.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XVisualizatorType;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XDocumentType implements EnumWithValue<XDocumentType>, IVisualizatorTypeConverter
{
	SCAN(0, "documenttype.SCAN", XVisualizatorType.IMAGE),
	URI(1, "documenttype.URI", XVisualizatorType.SO),
	EFORM(2, "documenttype.EFORM", XVisualizatorType.EFORM),
	LABO(3, "documenttype.LABO", XVisualizatorType.LABO);
	/**
	 * Values are given explicitly rather than taken from ordinals, so constants can be reordered
	 * without changing saved data.
	 */
	public final int value;

	/**
	 * Holds the message key, not the display text; the built-in name() still returns the constant
	 * name, such as SCAN.
	 */
	private final String name;
	private final XVisualizatorType xvt;

	private XDocumentType(final int value, final String name, final XVisualizatorType xvt)
	{
		this.value = value;
		this.name = name;
		this.xvt = xvt;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * from(2) returns EFORM, while null or an unknown number such as 4 returns null.
	 */
	public static XDocumentType from(final Integer value)
	{
		if (value != null)
		{
			for (final XDocumentType e : XDocumentType.values())
			{
				if (e.value == value.intValue())
				{
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return Messages.getString(this.name);
	}

	@Override
	public XVisualizatorType asXVisualisatorType()
	{
		return this.xvt;
	}

	@Override
	public XDocumentType fromValue(final Integer id)
	{
		return XDocumentType.from(id);
	}
}
