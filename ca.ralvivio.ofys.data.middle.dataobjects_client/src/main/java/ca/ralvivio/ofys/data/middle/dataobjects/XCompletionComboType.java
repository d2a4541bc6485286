/*
 * Serializable descriptor of a completion combo, holding a type key, a display text and a flag for
 * showing it in preferences. clone makes a shallow Object copy. Equality and hashing depend only
 * on the type, so two descriptors with the same type are equal whatever their text or flag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

public final class XCompletionComboType implements Serializable, ICloneable
{
	private static final long serialVersionUID = 1L;

	private String type;
	private String text;
	private boolean showInPreferences;

	public XCompletionComboType(final String type, final String text, final boolean showInPreferences)
	{
		this.type = type;
		this.text = text;
		this.showInPreferences = showInPreferences;
	}

	public XCompletionComboType()
	{

	}

	@Override
	public XCompletionComboType clone()
	{
		try
		{
			// Object.clone copies the three fields as they are; the Strings are immutable, so the
			// copy can be changed through setters without touching the original.
			return (XCompletionComboType) super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// A CloneNotSupportedException is rethrown as an InternalError carrying its message.
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean equals = false;
		// instanceof rejects null and other classes; for a descriptor, equal hash codes decide.
		if(obj instanceof XCompletionComboType)
			equals = this.hashCode() == obj.hashCode();
		return equals;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;

		if(getType() == null)
		{
			// A null type falls back to the identity hash, so such a descriptor equals only itself
			// in practice.
			hashCode = super.hashCode();
		}
		else
		{
			// A type of "note" hashes the string "XCompletionComboTypenote"; text and
			// showInPreferences play no part.
			hashCode = ("XCompletionComboType" + getType() ).hashCode();  //$NON-NLS-1$
		}

		return hashCode;
	}

	@Override
	public String toString()
	{
		return String.format("XCompletionComboType [type=%s, text=%s]", type, text);
	}

	public String getType()
	{
		return type;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public String getText()
	{
		return text;
	}

	public void setText(final String text)
	{
		this.text = text;
	}

	public boolean isShowInPreferences()
	{
		return showInPreferences;
	}

	public void setShowInPreferences(final boolean showInPreferences)
	{
		this.showInPreferences = showInPreferences;
	}
}
