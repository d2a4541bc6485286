/*
 * Editable province record with an id, a name and a deletion flag, written and read through Kryo
 * and shown in completion combos by its name. Every setter marks the object updated through the
 * base class, while the name-only constructor and initialize mark it new. Equality and hashing use
 * the name when it is set and fall back to the base class when the name is null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableCompletionComboItem;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XProvince extends EditableDataObject implements KryoSerializable, IEditableCompletionComboItem {

	private static final long serialVersionUID = 1L;
	public static final String type = "province";
	public static String[] fields = { "id", "name" };
	public Integer id;
	public String name;
	public Integer isDeleted;

	/**
	 * Built for an existing record, so it does not call setNew; isDeleted starts at 0, which
	 * isActive treats as active.
	 */
	public XProvince(Integer id, String name) {
		this.name = name;
		this.id = id;
		this.isDeleted = 0;
	}

	public XProvince(String name) {
		this.name = name;
		this.id = null;
		this.isDeleted = 0;
		setNew();
	}

	/**
	 * Leaves all fields null until read or the setters fill them.
	 */
	public XProvince() {
	}

	@Override
	public void write(Kryo k, Output out) {
		out.writeInt(MiscUtil.fromInt(id));
		out.writeString(MiscUtil.fromString(name));
		out.writeByte(MiscUtil.fromInt(isDeleted));
		super.write(k, out);
	}

	@Override
	public void read(Kryo k, Input in) {
		id = MiscUtil.toInt(in.readInt());
		name = MiscUtil.toString(in.readString());
		isDeleted = MiscUtil.toInt(in.readByte());
		super.read(k, in);
	}

	@Override
	public void initialize() {
		setNew();
		setName("");
		setIsDeleted(0);
	}

	@Override
	public boolean isActive() {
		// A null flag counts as inactive, and so does any non-zero flag.
		return getIsDeleted() != null && getIsDeleted() == 0;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setUpdated();
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// Two provinces with the same name are equal even when their ids differ. hashCode follows
		// the same split, so equal objects hash alike.
		if (obj instanceof XProvince) {
			if (getName() == null) {
				equals = super.equals(obj);
			} else {
				equals = getName().equals(((XProvince) obj).getName());
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getName() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XProvince" + getName().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public String toString() {
		return String.format("XProvince [id=%s, name=%s, isDeleted=%s]", getId(), getName(), getIsDeleted());
	}

	@Override
	public String getText() {
		return getName();
	}

	@Override
	public XProvince clone() {
		final XProvince c = (XProvince) super.clone();
		c.id = this.id;
		c.name = this.name;
		c.isDeleted = this.isDeleted;
		return c;
	}

	@Override
	public String getType() {
		return type;
	}

}
