/*
 * Holds one professional's date with its periods and appointments, and derives counts from them:
 * appointments outside every period, whether open period time remains unbooked, how many
 * fixed-length slots exist and how many of them appointments touch. Each method rebuilds
 * IntegerRange values from the startTime/endTime fields on every call and caches nothing, so the
 * public lists can be replaced between calls. The three methods that take an exclusion array skip
 * closed periods and periods whose idType is found in that array by Arrays.binarySearch, so the
 * array must be sorted ascending; a null array excludes nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.MultiIntegerRange;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class XAppointmentDateStatistics2 implements Serializable {

  private static final long serialVersionUID = 1L;
  
  public final static class Appointment implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int startTime;
    public int endTime;
    public XAppointmentStatus status;
    public XPatientStatus patientStatus;
  }

  public final static class Period implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int startTime;
    public int endTime;
    public int defaultAppointmentLength;
    public int idType;
    public boolean isClosed;
  }
  

  public int idProf;
  public int idDate;
  public LocalDate date;
  public List<Period> periods;
  public List<Appointment> appointments;

  
  /**
   * Both lists start as Collections.emptyList(), which is immutable, so callers must assign new
   * lists rather than add to these; the professionalId argument is not stored.
   */
  public XAppointmentDateStatistics2(int idProf, int idDate, LocalDate date, int professionalId) {
    this.idProf = idProf;
    this.idDate = idDate;
    this.date = date;
    this.appointments = Collections.emptyList();
    this.periods = Collections.emptyList();
  }
  /**
   * The lists are kept as given, not copied; none of the methods checks them for null, so a null
   * list makes them throw NullPointerException.
   */
  public XAppointmentDateStatistics2(int idProf, int idDate, LocalDate date, List<Appointment> appointments, List<Period> periods) {
    this.idProf = idProf;
    this.idDate = idDate;
    this.date = date;
    this.appointments = appointments;
    this.periods = periods;
  }


  /**
   * With no periods every appointment is counted, zero-length ones included, e.g. three
   * appointments give 3; otherwise appointments with start >= end are skipped before any
   * comparison.
   */
  public int computeNbAppointmentOutsidePeriods() {
    if (this.periods.isEmpty()) {
      return this.appointments.size();
    }
    List<IntegerRange> ranges = new ArrayList<>();
    for (Period period: this.periods) {
      ranges.add(new IntegerRange(period.startTime, period.endTime, RangeNotation.LEFT_CLOSED));
    }
    int count = 0;
    // One range object is reused for every appointment, its bounds overwritten on each pass
    // instead of allocating a new range.
    IntegerRange range2 = new IntegerRange();
    range2.notation = RangeNotation.LEFT_CLOSED;
    for (Appointment a: this.appointments) {
      range2.start = a.startTime;
      range2.end = a.endTime;
      if (range2.start >= range2.end) {
        continue;
      }
      boolean intersect = false;
      // The search stops at the first period that intersects, so one match is enough to keep the
      // appointment out of the count.
      for (int i = 0; i < ranges.size() && !intersect; i++) {
        intersect = ranges.get(i).intersect(range2);
      }
      if (!intersect) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Collects the open, non-excluded periods, then takes each appointment's range out of them; true
   * means some part of period time is left.
   */
  public boolean hasFreeSpaceAbsolute(int[] periodTypesToExclude) {
    MultiIntegerRange ranges = new MultiIntegerRange();
    for (Period period: this.periods) {
      if (period.isClosed || (periodTypesToExclude != null && Arrays.binarySearch(periodTypesToExclude, period.idType) >= 0)) {
        continue;        
      }
      ranges.add(new IntegerRange(period.startTime, period.endTime, RangeNotation.LEFT_CLOSED));
    }
    // When no period qualifies there is no free space at all, so false is returned before
    // appointments are looked at.
    if (ranges.getRanges().isEmpty()) {
      return false;
    }
    IntegerRange arange = new IntegerRange(null, null, RangeNotation.LEFT_CLOSED);
    for (Appointment a: this.appointments) {
      arange.start = a.startTime;
      arange.end = a.endTime;
      if (arange.start >= arange.end) {
        continue;
      }
      ranges.remove(arange);
    }
    return ranges.getRanges().size() > 0;
  }

  /**
   * Cuts each qualifying period into whole slots of defaultAppointmentLength and counts slot hits;
   * e.g. a period 540 to 610 with length 15 gives (70 / 15) = 4 slots starting at 540, 555, 570
   * and 585, and the last 10 minutes are dropped. A length of 0 makes the integer division throw
   * ArithmeticException.
   */
  public int computeNbSpaceUsed(int[] periodTypesToExclude, boolean countOverbooking) {
    List<IntegerRange> ranges = new ArrayList<>();
    for (Period period: this.periods) {
      if (period.isClosed || (periodTypesToExclude != null && Arrays.binarySearch(periodTypesToExclude, period.idType) >= 0)) {
        continue;        
      }
      int count = (period.endTime - period.startTime) / period.defaultAppointmentLength;
      for (int i = 0; i < count; i++) {
        int start = period.startTime + period.defaultAppointmentLength * i;
        int end = start + period.defaultAppointmentLength; 
        ranges.add(new IntegerRange(start, end, RangeNotation.LEFT_CLOSED));
      }
    }
    
    if (ranges.isEmpty()) {
      return 0;
    }

    int count = 0;
    IntegerRange arange = new IntegerRange(null, null, RangeNotation.LEFT_CLOSED);
    // Unlike the other methods, appointments with start >= end are not skipped here.
    for (Appointment a: this.appointments) {
      arange.start = a.startTime;
      arange.end = a.endTime;
      for (Iterator<IntegerRange> iterator = ranges.iterator(); iterator.hasNext(); ) {
        IntegerRange prange = iterator.next();
        if (prange.intersect(arange)) {
          // Without overbooking a matched slot is removed, so it counts once; with it, two
          // appointments on the same slot add 2. An appointment spanning two slots adds 1 for each
          // slot.
          if (!countOverbooking) {
            iterator.remove();
          }
          count++;
        }
      }
    }
    return count;
  }
  /**
   * Uses the same slot formula and the same filters as computeNbSpaceUsed, so the two results can
   * be compared, e.g. used slots out of all slots.
   */
  public int computeNbSpace(int[] periodTypesToExclude) {
    int count = 0;
    for (Period period: this.periods) {
      if (period.isClosed || (periodTypesToExclude != null && Arrays.binarySearch(periodTypesToExclude, period.idType) >= 0)) {
        continue;        
      }
      count += (period.endTime - period.startTime) / period.defaultAppointmentLength;
    }
    return count;
  }
  
  @Override
  public String toString() {
    return String.format("XAppointmentDateStatistics2 [idProf=%s, date=%s, periods=%s, appointments=%s]",
        this.idProf, this.date, this.periods, this.appointments);
  }

}
