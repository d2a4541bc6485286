/*
 * Keeps one schedule day as change-tracked properties created by newProperty, and writes them with
 * Kryo in a fixed order that read() must mirror. Changes reach the day two ways: its own setters
 * go through Property.set, and a change inside the template arrives through childModified and
 * isDirty. equals and hashCode follow the id, so a day that is saved and given an id changes its
 * hash.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * One day of a professional's schedule: the date, the professional and the day template (hours,
 * scale and periods) used that day. Changes of the template mark the day updated.
 */
public final class XAppointmentDate extends EditableDataObject implements KryoSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in its initializer, so newProperty runs for it before the constructor body creates
	 * date, professionnal, isDeleted and dateTemplate.
	 */
	public EditableDataObject.Property<Integer> id = this.newProperty("id", null);
	public EditableDataObject.Property<LocalDate> date;
	public EditableDataObject.Property<Integer> professionnal;
	public EditableDataObject.Property<Boolean> isDeleted;
	public EditableDataObject.Property<XAppointmentDateTemplate> dateTemplate;

	public XAppointmentDate() {
		this.date = this.newProperty("date", null, false);
		this.professionnal = this.newProperty("professionnal", null, false);
		this.isDeleted = this.newProperty("isDeleted", false);
		this.dateTemplate = this.newProperty("dateTemplate", null);
	}

	/**
	 * read() consumes the fields in this order, with super last on both sides.
	 */
	@Override
	public void write(Kryo kryo, Output output) {
		// Each of the four scalars takes a fixed int or byte slot after conversion by MiscUtil;
		// the template goes through writeObjectOrNull, so a null template is read back by
		// readObjectOrNull.
		output.writeInt(MiscUtil.fromInt(this.id.get()));
		output.writeInt(MiscUtil.fromLocalDate(this.date.get()));
		output.writeInt(MiscUtil.fromInt(this.professionnal.get()));
		output.writeByte(MiscUtil.fromBoolean(this.isDeleted.get()));
		kryo.writeObjectOrNull(output, this.dateTemplate.get(), XAppointmentDateTemplate.class);
		super.write(kryo, output);
	}

	@Override
	public void read(Kryo kryo, Input input) {
		// Fields are read in exactly the order write() produced them, and a field added to one
		// method at a different position in the other shifts every later read. read() uses
		// plain_set and plain_set2, whereas the setters use set.
		this.id.plain_set(MiscUtil.toInt(input.readInt()));
		this.date.plain_set(MiscUtil.toLocalDate(input.readInt()));
		this.professionnal.plain_set(MiscUtil.toInt(input.readInt()));
		this.isDeleted.plain_set(MiscUtil.toBoolean(input.readByte()));
		this.dateTemplate.plain_set2(kryo.readObjectOrNull(input, XAppointmentDateTemplate.class));
		super.read(kryo, input);
	}

	/**
	 * A change in the day template marks the day updated.
	 */
	@Override
	protected void childModified(Object object) {
		// The argument is not inspected: any child notification marks the whole day updated.
		this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
	}

	/**
	 * A changed template makes the day dirty even when the day's own fields are unchanged.
	 */
	@Override
	public boolean isDirty() {
		// && binds tighter than ||, so a null template simply leaves the result to
		// super.isDirty().
		return super.isDirty() || this.getDateTemplate() != null && this.getDateTemplate().isDirty();
	}

	@Override
	public Integer getId() {
		return id.get();
	}

	@Override
	public void setId(Integer id) {
		this.id.set(id);
	}

	public LocalDate getDate() {
		return date.get();
	}

	public void setDate(LocalDate date) {
		this.date.set(date);
	}

	public Integer getProfessional() {
		return professionnal.get();
	}

	public void setProfessionnal(Integer professionnal) {
		this.professionnal.set(professionnal);
	}

	public Boolean isDeleted() {
		return isDeleted.get();
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted.set(isDeleted);
	}

	public XAppointmentDateTemplate getDateTemplate() {
		return dateTemplate.get();
	}

	public void setDateTemplate(XAppointmentDateTemplate dateTemplate) {
		this.dateTemplate.set(dateTemplate);
	}

	/**
	 * Same class and same id; without an id, identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class is final, so only XAppointmentDate objects can pass the instanceof test.
		return obj instanceof XAppointmentDate && getId() != null && getId().equals(((XAppointmentDate) obj).getId());
	}

	@Override
	public int hashCode() {
		// With id 42 the hash is that of the string "XAppointmentDate42". Because the hash
		// switches from identity to the id once an id is set, a day must not sit in a hashed
		// collection across the moment it gets its id.
		return getId() == null ? System.identityHashCode(this) : ("XAppointmentDate" + getId()).hashCode();
	}

	/**
	 * super.clone() copies the property references, so each property is replaced through
	 * clonePropertyTo (the template is cloned with it).
	 */
	@Override
	public XAppointmentDate clone() {
		final XAppointmentDate c = (XAppointmentDate) super.clone();
		c.id = this.clonePropertyTo(c, this.id);
		c.date = this.clonePropertyTo(c, this.date);
		c.professionnal = this.clonePropertyTo(c, this.professionnal);
		c.isDeleted = this.clonePropertyTo(c, this.isDeleted);
		c.dateTemplate = this.clonePropertyTo(c, this.dateTemplate);
		return c;
	}

	@Override
	public String toString() {
		return "XAppointmentDate [id=" + getId() + ", date=" + getDate() + ", professionnal=" + getProfessional() + "]";
	}
}
