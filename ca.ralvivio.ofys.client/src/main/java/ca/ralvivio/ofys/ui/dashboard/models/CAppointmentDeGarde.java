/*
 * Carries dates, professionals and garde type codes for on-call entries. Helpers turn the
 * epoch-millisecond dates into LocalDate values and the integer codes into
 * XAppointmentDateDeGardeType values.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CAppointmentDeGarde {
  public List<Long> dates;
  public List<Integer> profs;
  public List<Integer> gardeTypes;
  public CAppointmentDeGarde() {
  }
  
  /**
   * The dates keep their order, and a null list gives null.
   */
  public List<LocalDate> getLocalDates(){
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
   * Each code is mapped with XAppointmentDateDeGardeType.from in list order; a null gardeTypes
   * gives null, and an empty one gives an empty list.
   */
  public List<XAppointmentDateDeGardeType> getAppoitmentDeGardeTypes(){
    List<XAppointmentDateDeGardeType> types=null;
    if (gardeTypes!=null){
      types=new ArrayList<>();
      for(Integer type:gardeTypes){
        types.add(XAppointmentDateDeGardeType.from(type));
      }
    }
    return types;
  }
}
