/*
 * Carries the dates, professionals, text and type code of a message for appointment dates. Helper
 * methods turn the raw values into LocalDate objects and a message-type enum.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CAppointmentDateMessage {
  public List<Long> dates;
  public List<Integer> profs;
  public String message;
  public Integer messageType;

  public CAppointmentDateMessage() {
  }
  /**
   * Each epoch-millisecond value becomes a LocalDate through fromTimeInMillisLOCAL, in the same
   * order; a null dates list gives null, not an empty list.
   */
  public List<LocalDate> getLocalDates() {
    List<LocalDate> dates=null;
    if (this.dates!=null){
      dates=new ArrayList<>(this.dates.size());
      for(Long date:this.dates){
        dates.add(LocalDate.fromTimeInMillisLOCAL(date));
      }
    }
    return dates;
  }
  /**
   * Returns null when no type code is set; otherwise it maps the integer through
   * XAppointmentDateMessageType.from.
   */
  public XAppointmentDateMessageType getAppoitmentDateMessageType() {
    XAppointmentDateMessageType type=null;
      if (messageType!=null){
        type=XAppointmentDateMessageType.from(messageType);
      }
    return type;
  }
}
