/*
 * Editable data object for a day template: a professional, a note, reusable and deleted flags,
 * start and end hours, a scale and an editable list of appointment periods. Each field is a
 * Property created by newProperty, and the setters go through Property.set, while read restores
 * values with plain_set. write and read must keep the same field order, with the superclass data
 * last. The period queries sort the live period list in place by start time and test overlap with
 * left-closed IntegerRange values, skipping deleted periods and periods whose start is not before
 * their end. changePeriodTime checks a new window in minutes of the day against the template hours
 * and the other periods before applying it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class XAppointmentDateTemplate extends EditableDataObject implements KryoSerializable {
  
  private static final long serialVersionUID = 1L;

  @Override
  public void write(Kryo kryo, Output output) {
    // The order of values here must match read exactly; a new field has to go in at the same
    // position in both methods.
    output.writeInt(MiscUtil.fromInt(this.id.get()));
    output.writeInt(MiscUtil.fromInt(this.professionnal.get()));
    output.writeString(MiscUtil.fromString(this.note.get()));
    output.writeByte(MiscUtil.fromBoolean(this.isReusable.get()));
    output.writeByte(MiscUtil.fromBoolean(this.isDeleted.get()));
    output.writeShort(MiscUtil.fromShort(this.startHour.get()));
    output.writeShort(MiscUtil.fromShort(this.endHour.get()));
    output.writeShort(MiscUtil.fromShort(this.scale.get()));
    // A null period list is written as size 0, and the count is a short.
    if (this.lstPeriods.get() == null) {
      output.writeShort(0);
    } else {
      output.writeShort(this.lstPeriods.get().size());
      for (XAppointmentPeriod x: this.lstPeriods.get()) {
        kryo.writeObject(output, x);
      }
    }
    super.write(kryo, output);
  }
  @Override
  public void read(Kryo kryo, Input input) {
    this.id.plain_set(MiscUtil.toInt(input.readInt()));
    this.professionnal.plain_set(MiscUtil.toInt(input.readInt()));
    this.note.plain_set(MiscUtil.toString(input.readString()));
    this.isReusable.plain_set(MiscUtil.toBoolean(input.readByte()));
    this.isDeleted.plain_set(MiscUtil.toBoolean(input.readByte()));
    this.startHour.plain_set(MiscUtil.toShort(input.readShort()));
    this.endHour.plain_set(MiscUtil.toShort(input.readShort()));
    this.scale.plain_set(MiscUtil.toShort(input.readShort()));
    // The lstPeriods property is replaced only when the count is above 0; otherwise the property
    // already on the object is kept.
    short size = input.readShort();
    if (size > 0) {
      IEditableDataObjectList<XAppointmentPeriod> periods = new EditableDataObjectList<>();
      // A new property with a new list replaces the one created in the constructor before the
      // periods are read into it.
      this.lstPeriods = newProperty("periods", periods);
      for (int i = 0; i < size; i++) {
        this.lstPeriods.get().add(kryo.readObject(input, XAppointmentPeriod.class));
      }
    } 
    super.read(kryo, input);
  }
  

  /**
   * Only id is created by a field initializer; the other properties are created in the
   * constructor, which runs after it.
   */
  public EditableDataObject.Property<IEditableDataObjectList<XAppointmentPeriod>> lstPeriods;
  public EditableDataObject.Property<Integer> id = this.newProperty("id", null); 
  public EditableDataObject.Property<Integer> professionnal;
  public EditableDataObject.Property<String> note; 
  public EditableDataObject.Property<Boolean> isReusable; 
  public EditableDataObject.Property<Boolean> isDeleted; 
  public EditableDataObject.Property<Short> startHour; 
  public EditableDataObject.Property<Short> endHour; 
  public EditableDataObject.Property<Short> scale; 

  
  /**
   * Defaults are hours 8 to 20, a scale of 15, an empty note, reusable and not deleted;
   * professionnal starts null.
   */
  public XAppointmentDateTemplate() {
    IEditableDataObjectList<XAppointmentPeriod> periods = new EditableDataObjectList<>();
    this.lstPeriods = this.newProperty("periods", periods);
    this.professionnal = this.newProperty("professionnal", null, false);
    this.note = this.newProperty("note", "");
    this.isReusable = this.newProperty("isReusable", true);
    this.isDeleted = this.newProperty("isDeleted", false);
    this.startHour = this.newProperty("startHour", (short)8);
    this.endHour = this.newProperty("endHour", (short)20);
    this.scale = this.newProperty("scale", (short)15);
   
  }
  
  /**
   * Any change reported by a child, such as a period, marks the template as updated.
   */
  @Override
  protected void childModified(Object object) {
    this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
  }
  
  /**
   * The template also counts as dirty when only its period list is dirty and its own properties
   * are not.
   */
  @Override
  public boolean isDirty() {
    return super.isDirty() || this.getPeriods() != null && this.getPeriods().isDirty();  
  }

  
  @Override
  public Integer getId() {
    return id.get();
  }
  @Override
  public void setId(Integer id) {
    this.id.set(id);
  }

  public String getNote() {
    return note.get();
  }

  public void setNote(String note) {
    this.note.set(note);
  }

  public boolean getIsDeleted() {
    return this.isDeleted.get();
  }

  /**
   * A template that is new or new-updated passes STATUS_DELETED along with its deletion.
   */
  public void setIsDeleted(boolean isDeleted) {
    if (isDeleted && this.isNewOrNewUpdated()) {
      this.isDeleted.set(isDeleted, ModificationStatus.STATUS_DELETED);
    } else {
      this.isDeleted.set(isDeleted);
    }
   
  }

  public boolean getIsReusable() {
    return this.isReusable.get();
  }

  public void setIsReusable(boolean isReusable) {
    this.isReusable.set(isReusable);
  }
  public Integer getProfessionnal() {
    return this.professionnal.get();
  }
  public void setProfessionnal(Integer professionnal) {
    this.professionnal.set(professionnal);
  }

  public Short getEndHour() {
    return this.endHour.get();
  }

  public void setEndHour(Short endHour) {
    this.endHour.set(endHour);
  }

  public Short getScale() {
    return this.scale.get();
  }

  public void setScale(Short scale) {
    this.scale.set(scale);
  }

  public Short getStartHour() {
    return this.startHour.get();
  }

  public void setStartHour(Short startHour) {
    this.startHour.set(startHour);
  }
  
  /**
   * Returns -2 for an invalid window, -1 when there is no period list, -3 when the window overlaps
   * another non-deleted period, and 0 after applying it. Times are minutes of the day from 0 to
   * 1440, and the hours are multiplied by 60: with startHour 8 a start of 450 is rejected because
   * 480 > 450. A default length of 0 makes the modulo below throw ArithmeticException.
   */
  public int changePeriodTime(XAppointmentPeriod period, int startTime, int endTime) {
    if (period == null) {
      throw new NullPointerException("period");
    } else if (startTime >= endTime || startTime < 0 || endTime < 0 || startTime > 1440 || endTime > 1440) {
      return -2;
    } else if ((endTime - startTime) < period.getDefaultLength()) {
      return -2;
    } else if (this.getStartHour() != null && this.getStartHour() * 60 > startTime) {
      return -2;
    } else if (this.getEndHour() != null && this.getEndHour() * 60 < endTime) {
      return -2;
    } else if (this.getPeriods() == null) {
      return -1;
    } else {
      // getPeriods(int, int) returns a separate list, so removing the period that is being moved
      // stops it from counting as an overlap with itself without touching the template.
      List<XAppointmentPeriod> periods = this.getPeriods(startTime, endTime);
      periods.remove(period);
      boolean overlap = periods.isEmpty() == false;
      if (overlap) {
        return -3;
      } else {
        // The window is cut down to a whole number of default lengths: length 15 with 540 to 610
        // leaves a remainder of 10, so the end becomes 600.
        int modulo = (endTime - startTime) % period.getDefaultLength();
        if (modulo != 0) {
          endTime = endTime - modulo;
        }
        period.setStartTime(startTime);
        if (endTime != 0) {
          period.setEndTime(endTime);
        }
        return 0;
      }
    }
  }
  
  /**
   * Returns 1 when the scale was set and 0 when a value of 0 or less was refused; the value is
   * cast to short.
   */
  public int changeScale(int newScale) {
    if (newScale > 0) {
      this.setScale((short)newScale);
      return 1;
    } else {
      return 0;
    }
  }
  
  public IEditableDataObjectList<XAppointmentPeriod> getPeriods() {
    return lstPeriods.get();
  }
  
  /**
   * Sorts the live list in place and returns that same list, not a copy.
   */
  public List<XAppointmentPeriod> getSortedPeriods() {
    IEditableDataObjectList<XAppointmentPeriod> list = lstPeriods.get();
    Collections.sort(list, XAppointmentDateTemplate.sortByStartTimeAsc);
    return list;
  }

  
  /**
   * The property keeps its list instance; the given elements are copied into it with addAll, so
   * later changes to the argument list do not reach the template.
   */
  public void setPeriods(List<XAppointmentPeriod> lstPeriods) {
    ObjectListenerManager.disable(this.lstPeriods.get());
    this.lstPeriods.get().clear();
    this.lstPeriods.get().addAll(lstPeriods);
    ObjectListenerManager.enable(this.lstPeriods.get(), true);
  }

  /**
   * Once an id is set, equality is decided by hashCode, which depends only on the id, so two
   * templates with the same id are equal whatever their other fields hold.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equals = false;
    if (obj instanceof XAppointmentDateTemplate) {
      if (this.getId() == null) {
        equals = super.equals(obj);
      } else {
        equals = this.hashCode() == obj.hashCode();
      }
    }
    return equals;
  }
  
  /**
   * For id 7 the hash is that of the string "XAppointmentDateTemplate7"; the hash changes when an
   * id is first set, so a template already in a hash-based collection is no longer found under its
   * new hash.
   */
  @Override
  public int hashCode() {
    Integer id = this.getId();
    if (id == null) {
      return super.hashCode();
    } else {
      return ("XAppointmentDateTemplate" + id).hashCode();
    }
  }
  

  /**
   * Each property field of the copy is reassigned with clonePropertyTo, so the copy does not keep
   * the property objects that super.clone copied over.
   */
  @Override
  public XAppointmentDateTemplate clone() {
    final XAppointmentDateTemplate c = (XAppointmentDateTemplate)super.clone();
    c.id = this.clonePropertyTo(c, this.id);
    c.note = this.clonePropertyTo(c, this.note);
    c.isReusable = this.clonePropertyTo(c, this.isReusable);
    c.isDeleted = this.clonePropertyTo(c, this.isDeleted);
    c.startHour = this.clonePropertyTo(c, this.startHour);
    c.endHour = this.clonePropertyTo(c, this.endHour);
    c.scale = this.clonePropertyTo(c, this.scale);
    c.lstPeriods = this.clonePropertyTo(c, this.lstPeriods);
    c.professionnal = this.clonePropertyTo(c, this.professionnal);
    return c;
  }

  @Override
  public String toString() {
    return String.format("XAppointmentDateTemplate [id=%d, idProf=%s, hashcode=%d, note=%s, motificationStatus=%s, tag=%d", 
        this.getId(), this.getProfessionnal(), this.hashCode(), this.getNote(), this.getModificationStatus(), this.getTag());
  }

  /**
   * Returns the first non-deleted period, by start time, that intersects the window, or null when
   * a bound is null or both bounds are equal; the sort reorders the template's own list as a side
   * effect.
   */
  public XAppointmentPeriod getPeriod(Integer startTime, Integer endTime) {
    if (startTime == null || endTime == null || startTime.intValue() == endTime.intValue()) {
      return null;
    } else {
      Collections.sort(this.getPeriods(), XAppointmentDateTemplate.sortByStartTimeAsc);
      IntegerRange range =  new IntegerRange(startTime, endTime, RangeNotation.LEFT_CLOSED);
      IntegerRange range2 = new IntegerRange();
      for (XAppointmentPeriod period: this.getPeriods().getNotDeleted()) {
        range2.start = period.getStartTime();
        range2.end = period.getEndTime();
        if (range2.start >= range2.end) {
          continue;
        }
        // The notation is set on each pass because range2 comes from the no-argument constructor.
        range2.notation = RangeNotation.LEFT_CLOSED;
        if (range.intersect(range2)) {
          return period;
        }
      }
      return null;
    }
  }
  
  /**
   * Returns a new list of every non-deleted period that intersects the window, or an immutable
   * empty list when the template has no periods or the window has zero length.
   */
  public List<XAppointmentPeriod> getPeriods(int startTime, int endTime) {
    if (this.getPeriods().isEmpty() || startTime == endTime) {
      return Collections.emptyList();
    } else {
      Collections.sort(this.getPeriods(), XAppointmentDateTemplate.sortByStartTimeAsc);
      List<XAppointmentPeriod> periods = new ArrayList<XAppointmentPeriod>();
      IntegerRange range =  new IntegerRange(Integer.valueOf(startTime), Integer.valueOf(endTime), RangeNotation.LEFT_CLOSED);
      IntegerRange range2 = new IntegerRange();
      for (XAppointmentPeriod period: this.getPeriods().getNotDeleted()) {
        range2.start = period.getStartTime();
        range2.end = period.getEndTime();
        if (range2.start >= range2.end) {
          continue;
        }
        range2.notation = RangeNotation.LEFT_CLOSED;
        if (range.intersect(range2)) {
          periods.add(period);
        }
      }
      return periods;
    }
  }

  
  /**
   * Each array holds a start at index 0 and an end at index 1; a tested window with equal bounds
   * never conflicts, and entries whose start is not before their end are ignored.
   */
  public static boolean hasPeriodConflict(int[] perToTest, List<int[]> periodes) {
    if (periodes == null || periodes.isEmpty() || perToTest[0] == perToTest[1]) {
      return false;
    } else {
        IntegerRange range =  new IntegerRange(Integer.valueOf(perToTest[0]), Integer.valueOf(perToTest[1]), RangeNotation.LEFT_CLOSED);
        IntegerRange range2 = new IntegerRange();
        for (int[] period: periodes) {
          range2.start = period[0];
          range2.end = period[1];
          if (range2.start >= range2.end) {
            continue;
          }
          range2.notation = RangeNotation.LEFT_CLOSED;
          if (range.intersect(range2)) {
            return true;
          }
        }
        return false;      
    }
  }

  /**
   * Orders periods by the difference of their start times; Collections.sort is stable, so periods
   * with equal starts keep their relative order.
   */
  public static final Comparator<XAppointmentPeriod> sortByStartTimeAsc =
      new Comparator<XAppointmentPeriod>() {
            @Override
            public int compare(XAppointmentPeriod o1, XAppointmentPeriod o2) {
              return o1.getStartTime() - o2.getStartTime();
            }
  };


  /**
   * Left empty; all setup happens in the constructor.
   */
  @Override
  @Deprecated
  public void initialize() {
    
  }
  
  /**
   * Adds the superclass result, then checks only templates that are neither deleted nor
   * non-existing: the note must not be blank and the scale must not be negative. A scale of 0
   * passes here, though changeScale refuses it.
   */
  @Override
  public IStatus valid() {
    final MultiStatus status = new MultiStatus();
    status.add(super.valid());
    if (!this.getIsDeleted() && !this.isNonExisting()) {
      if (StringUtils.isBlank(this.getNote())) {
        status.add(new Status(IStatus.Severity.ERROR, Messages.getString("__ENTREZ_UNE_DESCRIPTION_DE_LA_JOURNEE")));
      }
      if (this.getScale() != null && this.getScale() < 0) {
        status.add(new Status(IStatus.Severity.ERROR, Messages.getString("__ENTREZ_UN_NOMBRE_PLUS_GRAND_QUE_0")));
      }
    }
    
    return status;
  }
}
