/*
 * Makes several appointment visual structures share one time scale. The parent class computes each
 * registered structure's own scale, and the shared value is the greatest common factor of those
 * scales.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructureScaleManager;
import ca.ralvivio.ofys.util.math.NumberUtils;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

public class AppointmentVisualStructureScaleManagerMultiProf extends AppointmentVisualStructureScaleManager
{
  /**
   * Structures registered through add and remove. computeScale and resetAllVs work over this list.
   */
  private List<AppointmentVisualStructure> list = new ArrayList<>();
  AppointmentVisualStructureScaleManagerMultiProf()
  {
  }

  public void add(AppointmentVisualStructure vs) {
    list.add(vs);
  }

  public void remove(AppointmentVisualStructure vs) {
    list.remove(vs);
  }

  public void resetAllVs() {
    for (AppointmentVisualStructure vs : list) {
      vs.reset();
    }
  }
  @Override
  public int computeScale(AppointmentVisualStructure vs) {
    IntArrayList scales = new IntArrayList();
    for (AppointmentVisualStructure vs2 : list) {
      final int scale = super.computeScale(vs2);
      if (scale > 0) {
        scales.add(scale);
      }
    }
    if (scales.size() == 0) {
      return 15;
    }
    int scale = NumberUtils.getGreatestCommonFactor(scales.toIntArray());
    return scale == 0 ? 30 : scale;
  }


}
