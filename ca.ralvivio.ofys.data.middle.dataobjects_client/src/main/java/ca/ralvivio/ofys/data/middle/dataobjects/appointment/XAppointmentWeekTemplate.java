/*
 * Holds a weekly schedule template for one professional: a note, a deleted flag and seven
 * XAppointmentDateTemplate slots from Sunday to Saturday, addressed as day indices 0 to 6. Values
 * live in Property objects made by the base class's newProperty, so the setters go through
 * Property.set instead of calling setUpdated themselves. getDay, setDateTemplate and getWeek share
 * the same Sunday-first numbering, while isDirty reads state from the day templates and setTag
 * passes the tag down to them. Once an id is set, equality and hashing depend on that id alone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.StringUtils;

public final class XAppointmentWeekTemplate extends EditableDataObject {

  private static final long serialVersionUID = 1L;

  /**
   * Each field is a Property created through newProperty with a name and default; clone must
   * replace every one of them.
   */
  public Property<Integer> id = newProperty("id", null); //$NON-NLS-1$
  public Property<String> note = newProperty("note", ""); //$NON-NLS-1$ //$NON-NLS-2$
  public Property<Integer> professionnal = newProperty("professionnal", null); //$NON-NLS-1$
  public Property<Boolean> isDeleted = newProperty("isDeleted", false); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> sunday = newProperty("sunday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> monday = newProperty("monday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> tuesday = newProperty("tuesday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> wednesday = newProperty("wednesday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> thursday = newProperty("thursday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> friday = newProperty("friday", null); //$NON-NLS-1$
  public Property<XAppointmentDateTemplate> saturday = newProperty("saturday", null); //$NON-NLS-1$

  @Override
  protected void childModified(final Object object) {
    setModificationStatus(ModificationStatus.STATUS_UPDATED);
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equals = false;
    if (obj instanceof XAppointmentWeekTemplate) {
      if (getId() == null) {
        equals = super.equals(obj);
      } else {
        // With an id, equality reduces to comparing hash codes, so two templates with the same id
        // are equal.
        equals = (hashCode() == obj.hashCode());
      }
    }

    return equals;
  }

  public IEditableDataObjectList<XAppointmentDateTemplate> getWeek() {
    // Builds a fresh list on each call, adding the slots Sunday first, so a list index equals the
    // dayOfWeek used by getDay.
    final EditableDataObjectList<XAppointmentDateTemplate> list = new EditableDataObjectList<>(7);

    list.add(getSunday());
    list.add(getMonday());
    list.add(getTuesday());
    list.add(getWednesday());
    list.add(getThursday());
    list.add(getFriday());
    list.add(getSaturday());

    return list;
  }

  public XAppointmentDateTemplate getMonday() {
    return this.monday.get();
  }

  public XAppointmentDateTemplate getTuesday() {
    return this.tuesday.get();
  }

  public XAppointmentDateTemplate getWednesday() {
    return this.wednesday.get();
  }

  public XAppointmentDateTemplate getThursday() {
    return this.thursday.get();
  }

  public XAppointmentDateTemplate getFriday() {
    return this.friday.get();
  }

  public XAppointmentDateTemplate getSaturday() {
    return this.saturday.get();
  }

  public XAppointmentDateTemplate getSunday() {
    return this.sunday.get();
  }

  public XAppointmentDateTemplate setSunday(final XAppointmentDateTemplate template) {
    // Each setter returns the template it replaces, which is null if the day was empty.
    final XAppointmentDateTemplate old = this.sunday.get();
    this.sunday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setMonday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.monday.get();
    this.monday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setTuesday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.tuesday.get();
    this.tuesday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setWednesday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.wednesday.get();
    this.wednesday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setThursday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.thursday.get();
    this.thursday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setFriday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.friday.get();
    this.friday.set(template);
    return old;
  }

  public XAppointmentDateTemplate setSaturday(final XAppointmentDateTemplate template) {
    final XAppointmentDateTemplate old = this.saturday.get();
    this.saturday.set(template);
    return old;
  }

  /**
   * 0 is Sunday and 6 is Saturday, so getDay(3) returns Wednesday; java.util.Calendar numbers
   * Sunday as 1, so its values need one subtracted. Any other index throws
   * IllegalArgumentException.
   */
  public XAppointmentDateTemplate getDay(final int dayOfWeek) {
    switch (dayOfWeek) {
      case 0:
        return getSunday();
      case 1:
        return getMonday();
      case 2:
        return getTuesday();
      case 3:
        return getWednesday();
      case 4:
        return getThursday();
      case 5:
        return getFriday();
      case 6:
        return getSaturday();
      default:
        throw new IllegalArgumentException("dayOfWeek : " + dayOfWeek + " not in [0..6]"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * Uses the same 0 to 6 mapping as getDay and returns the template that was replaced.
   */
  public XAppointmentDateTemplate setDateTemplate(final int dayOfWeek, final XAppointmentDateTemplate template) {
    switch (dayOfWeek) {
      case 0:
        return setSunday(template);
      case 1:
        return setMonday(template);
      case 2:
        return setTuesday(template);
      case 3:
        return setWednesday(template);
      case 4:
        return setThursday(template);
      case 5:
        return setFriday(template);
      case 6:
        return setSaturday(template);
      default:
        throw new IllegalArgumentException("dayOfWeek : " + dayOfWeek + " not in [0..6]"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  public int getDayOfWeek(final XAppointmentDateTemplate template) {
    if (template == null) {
      throw new IllegalArgumentException("template is null"); //$NON-NLS-1$
    }

    // Looks the template up with indexOf on a fresh getWeek list; if one template fills several
    // days, the first position from Sunday is returned.
    return getWeek().indexOf(template);
  }

  @Override
  public Integer getId() {
    return this.id.get();
  }

  public boolean getIsDeleted() {
    // Unboxes the property, which defaults to false.
    return this.isDeleted.get().booleanValue();
  }

  public String getNote() {
    return this.note.get();
  }

  public Integer getProfessionnal() {
    return this.professionnal.get();
  }

  /**
   * The tooltip is the note itself.
   */
  public String getToolTipText() {
    return getNote();
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    if (getId() == null) {
      hashCode = super.hashCode();
    } else {
      // With id 5 the hash is that of the string "XAppointmentWeekTemplate5"; without an id the
      // base-class hash is used.
      hashCode = ("XAppointmentWeekTemplate" + getId().hashCode()).hashCode(); //$NON-NLS-1$
    }

    return hashCode;
  }

  @Override
  public boolean isDirty() {
    // True if this object or any non-null day template is dirty; the checks stop at the first
    // true.
    return super.isDirty() || isDirty(getSunday()) || isDirty(getMonday()) || isDirty(getTuesday()) || isDirty(getWednesday())
        || isDirty(getThursday()) || isDirty(getFriday()) || isDirty(getSaturday());
  }

  private boolean isDirty(final XAppointmentDateTemplate template) {
    return (template != null) && template.isDirty();
  }

  @Override
  public IStatus valid() {
    final MultiStatus status = new MultiStatus();

    status.add(super.valid());

    // A note that StringUtils.isBlank rejects, including an empty one, adds an error asking for a
    // week description.
    if (StringUtils.isBlank(getNote())) {
      status.add(new Status(IStatus.Severity.ERROR, Messages.getString("__ENTREZ_UNE_DESCRIPTION_DE_LA_SEMAINE"))); //$NON-NLS-1$
    }

    return status;
  }

  @Override
  public void setId(final Integer id) {
    this.id.set(id);
  }

  public void setIsDeleted(final boolean isDeleted) {
    // A template that is still new, or new and updated, records its deletion with STATUS_DELETED.
    if (isDeleted && isNewOrNewUpdated()) {
      this.isDeleted.set(isDeleted, ModificationStatus.STATUS_DELETED);
    } else {
      this.isDeleted.set(isDeleted);
    }
  }

  public void setNote(final String note) {
    this.note.set(note);
  }

  public void setProfessionnal(final Integer professionnal) {
    this.professionnal.set(professionnal);
  }

  @Override
  public void setTag() {
    // The base class sets the tag first, so getTag returns it and the overload below can pass it
    // to each day.
    super.setTag();
    setTag(getTag());
  }

  /**
   * After tagging this object, each non-null day is given the same tag.
   */
  @Override
  public void setTag(final Integer tag) {
    super.setTag(tag);
    setTag(getSunday(), tag);
    setTag(getMonday(), tag);
    setTag(getTuesday(), tag);
    setTag(getWednesday(), tag);
    setTag(getThursday(), tag);
    setTag(getFriday(), tag);
    setTag(getSaturday(), tag);
  }

  private void setTag(final XAppointmentDateTemplate template, final Integer tag) {
    if (template != null) {
      template.setTag(tag);
    }
  }

  @Override
  public String toString() {
    // Gives text such as "XAppointmentWeekTemplate [id=5, idProf=12, status=..., tag=...,
    // version=...]".
    return String.format("XAppointmentWeekTemplate [id=%s, idProf=%s, status=%s, tag=%s, version=%s]", getId(), //$NON-NLS-1$
        getProfessionnal(), getModificationStatus(), getTag(), getVersion());
  }

  @Override
  public XAppointmentWeekTemplate clone() {
    // Each Property field of the clone is replaced through clonePropertyTo, giving c properties
    // tied to c instead of this object's instances.
    final XAppointmentWeekTemplate c = (XAppointmentWeekTemplate) super.clone();

    c.id = clonePropertyTo(c, this.id);
    c.note = clonePropertyTo(c, this.note);
    c.professionnal = clonePropertyTo(c, this.professionnal);
    c.isDeleted = clonePropertyTo(c, this.isDeleted);
    c.sunday = clonePropertyTo(c, this.sunday);
    c.monday = clonePropertyTo(c, this.monday);
    c.tuesday = clonePropertyTo(c, this.tuesday);
    c.wednesday = clonePropertyTo(c, this.wednesday);
    c.thursday = clonePropertyTo(c, this.thursday);
    c.friday = clonePropertyTo(c, this.friday);
    c.saturday = clonePropertyTo(c, this.saturday);

    return c;
  }
}
