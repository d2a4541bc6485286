/*
 * A country with an id, a name and an int deletion flag, offered as an editable completion-combo
 * item through getText() and getType(). write() and read() carry id, name and the flag in one
 * fixed order and then hand over to the parent. Equality and hashing both depend on the name and
 * fall back to the parent when the name is null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableCompletionComboItem;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XCountry extends EditableDataObject implements KryoSerializable, IEditableCompletionComboItem
{

	public static String[] fields = { "id", "name" };

	private static final long serialVersionUID = 1L;
	public Integer id;
	public String name;
	public Integer isDeleted;

	/**
	 * Describes an existing country; unlike the name-only constructor, it does not call setNew().
	 */
	public XCountry(Integer id, String name)
	{
		this.name = name;
		this.id = id;
		this.isDeleted = 0;
	}

	/**
	 * Builds a country that is not yet stored: it has no id, is not deleted and is marked new.
	 */
	public XCountry(String name)
	{
		this.name = name;
		this.id = null;
		this.isDeleted = 0;
		this.setNew();
	}

	/**
	 * Leaves every field null, so isActive() reports false until isDeleted is set.
	 */
	public XCountry()
	{
	}

	@Override
	public void write(Kryo k, Output out)
	{

		out.writeInt(MiscUtil.fromInt(this.id));
		out.writeString(MiscUtil.fromString(this.name));
		// isDeleted is narrowed to a single byte, so its value must stay within byte range; read()
		// reads it back with readByte().
		out.writeByte(MiscUtil.fromInt(this.isDeleted));
		super.write(k, out);
	}

	@Override
	public void read(Kryo k, Input in)
	{

		this.id = MiscUtil.toInt(in.readInt());
		this.name = MiscUtil.toString(in.readString());
		this.isDeleted = MiscUtil.toInt(in.readByte());
		super.read(k, in);
	}

	@Override
	public void initialize()
	{
		this.setNew();
		this.setName("");
		this.setIsDeleted(0);
	}

	/**
	 * Active only when isDeleted is exactly 0; null and any non-zero value count as deleted.
	 */
	@Override
	public boolean isActive()
	{
		return (this.getIsDeleted() != null) && (this.getIsDeleted() == 0);
	}

	@Override
	public Integer getId()
	{
		return this.id;
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id;
		this.setUpdated();
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String country)
	{
		this.name = country;
		this.setUpdated();
	}

	public Integer getIsDeleted()
	{
		return this.isDeleted;
	}

	public void setIsDeleted(Integer isDeleted)
	{
		this.isDeleted = isDeleted;
		this.setUpdated();
	}

	/**
	 * Equality is keyed on the name, not the id: with a name set, countries with the same name
	 * are equal whatever their ids.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof XCountry)
		{
			if (this.getName() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				equals = this.getName().equals(((XCountry) obj).getName());
			}
		}

		return equals;
	}

	/**
	 * Matches equals by hashing "XCountry" joined to the name's hash. Renaming a country changes
	 * its hash, so rename it only while it is outside hash-based collections.
	 */
	@Override
	public int hashCode()
	{
		int hashCode;
		if (this.getName() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			hashCode = ("XCountry" + this.getName().hashCode()).hashCode();
		}

		return hashCode;
	}

	@Override
	public String toString()
	{
		return String.format("XCountry [id=%s, name=%s, isDeleted=%s]", this.getId(), this.getName(), this.getIsDeleted());
	}

	@Override
	public String getText()
	{
		return this.name;
	}

	@Override
	public XCountry clone()
	{
		XCountry c = (XCountry) super.clone();
		c.id = this.id;
		c.name = this.name;
		c.isDeleted = this.isDeleted;
		return c;
	}

	public final static String type = "country";

	@Override
	public String getType()
	{
		return type;
	}
}
