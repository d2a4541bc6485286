/*
 * User account in light form: id, person, user name and state. It is written and read field by
 * field with Kryo, then the superclass state follows. Every setter calls setUpdated, and direct
 * writes to the public fields skip it. Equality and hash use only the id, so XBaseUser and its
 * subclasses with the same id match one another.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * The light form of a user account, as the user lists and combos show it: the user name (str), the
 * person the account belongs to and its state. XUser adds the account details. Equality follows
 * the id once one is set.
 */
public class XBaseUser extends EditableDataObject implements KryoSerializable, ICompletionComboItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Public like the other fields for direct access, bypassing setUpdated.
	 */
	public Integer id;

	/**
	 * The person (professional or employee) of this account.
	 */
	public Integer idPerson;

	/**
	 * The name of that person, as the server formats it.
	 */
	public String personName;

	/**
	 * The user name shown in the combos.
	 */
	public String str;

	/**
	 * Backing field of isActive(); setActive calls setUpdated.
	 */
	public boolean isActive;

	public boolean isBlocked;

	public XBaseUser() {
	}

	/**
	 * Fields must be written in exactly the order read() consumes them, with the superclass state
	 * last in both.
	 */
	@Override
	public void write(Kryo k, Output out) {
		// The MiscUtil from/to pairs must match on write and read, or later fields are read from
		// the wrong bytes.
		out.writeInt(MiscUtil.fromInt(id));
		out.writeInt(MiscUtil.fromInt(idPerson));
		out.writeString(MiscUtil.fromString(personName));
		out.writeString(MiscUtil.fromString(str));
		out.writeBoolean(isActive);
		out.writeBoolean(isBlocked);
		super.write(k, out);
	}

	@Override
	public void read(Kryo k, Input in) {
		id = MiscUtil.toInt(in.readInt());
		idPerson = MiscUtil.toInt(in.readInt());
		personName = MiscUtil.toString(in.readString());
		str = MiscUtil.toString(in.readString());
		isActive = in.readBoolean();
		isBlocked = in.readBoolean();
		super.read(k, in);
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

	public Integer getIdPerson() {
		return idPerson;
	}

	public void setIdPerson(Integer idPerson) {
		this.idPerson = idPerson;
		setUpdated();
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
		setUpdated();
	}

	/**
	 * The person name, else the user name, else "" (never null).
	 */
	public String getPersonNameOrTextOrEmpty() {
		// A name made only of blanks counts as missing. For example personName " " with str
		// "user1" gives "user1".
		if (personName != null && !personName.trim().isEmpty()) {
			return personName;
		}
		return str == null ? "" : str;
	}

	@Override
	public String getText() {
		return str;
	}

	public void setText(String str) {
		this.str = str;
		setUpdated();
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
		setUpdated();
	}

	public boolean getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
		setUpdated();
	}

	@Override
	public String getType() {
		// The runtime class name, so a subclass instance reports its own class without overriding.
		return this.getClass().getName();
	}

	@Override
	public XBaseUser clone() {
		// Each field is copied again after super.clone, so the copy holds this object's values
		// whatever the superclass clone does.
		XBaseUser c = (XBaseUser) super.clone();
		c.id = this.id;
		c.idPerson = this.idPerson;
		c.personName = this.personName;
		c.str = this.str;
		c.isActive = this.isActive;
		c.isBlocked = this.isBlocked;
		return c;
	}

	/**
	 * Any two users (XBaseUser or XUser) with the same id are equal. Without an id, identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only the id is compared, so two users with the same id but different names are equal.
		if (obj instanceof XBaseUser && getId() != null) {
			return getId().equals(((XBaseUser) obj).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (getId() == null) {
			return System.identityHashCode(this);
		}
		// The fixed "XUser" prefix gives XBaseUser and XUser with id 7 the same hash, as equals
		// requires.
		return ("XUser" + getId()).hashCode();
	}

	@Override
	public String toString() {
		// A user without a name shows as "XBaseUser [id=7]", or "[id=null]" for a new one.
		return str != null ? str : String.format("XBaseUser [id=%s]", id);
	}
}
