/*
 * Gives every registered visual structure the same visible time range: the earliest start hour and
 * the latest end hour across all of them, converted to minutes. The hours come from the inherited
 * getStartHour and getEndHour. With nothing registered, each call falls back to the parent's
 * per-structure computation.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructureTimeManager;

import java.util.ArrayList;
import java.util.List;

public class AppointmentVisualStructureTimeManagerMultiProf extends AppointmentVisualStructureTimeManager
{
  private List<AppointmentVisualStructure> list = new ArrayList<>();
  AppointmentVisualStructureTimeManagerMultiProf()
  {
  }


  public void add(AppointmentVisualStructure vs) {
    list.add(vs);
  }

  public void remove(AppointmentVisualStructure vs) {
    list.remove(vs);
  }

  @Override
  public int getStartTimeMinute(AppointmentVisualStructure vs) {
    if (list.isEmpty()) {
      return super.getStartTimeMinute(vs);
    }
    int n = Integer.MAX_VALUE;
    for (AppointmentVisualStructure vs2 : list) {
      n = Math.min(n, getStartHour(vs2) * 60);
    }
    this.startTimeMinute = n;
    return this.startTimeMinute;
  }

  @Override
  public int getEndTimeMinute(AppointmentVisualStructure vs)
  {
    if (list.isEmpty()) {
      return super.getEndTimeMinute(vs);
    }
    int n = Integer.MIN_VALUE;
    for (AppointmentVisualStructure vs2 : list) {
      n = Math.max(n, getEndHour(vs2) * 60);
    }
    this.endTimeMinute = n;
    return this.endTimeMinute;
  }
}
