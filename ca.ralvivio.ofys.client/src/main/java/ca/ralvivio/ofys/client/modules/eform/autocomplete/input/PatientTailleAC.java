/*
 * Fills inputs with the prefix "patient_taille" with the height from the most recent measurement
 * that has a positive height. It reads the list from the shared measurements holder and removes
 * null entries. It then sorts newest first by getTimeVitalSign and returns the first usable
 * height.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class PatientTailleAC extends AutoCompletePrefix {

public PatientTailleAC(final EFormAutoComplete eformAutoComplete) {
  super("patient_taille", eformAutoComplete);
}

@Override
public String complete() {
  if (this.eformAutoComplete.measurements.get() == null) {
    return null;
  }

  final List<XMeasurement> list = this.eformAutoComplete.measurements.get();
  list.removeIf(a -> a == null);
  // Comparing b to a gives descending order, so later timestamps come first. For example, an
  // earlier entry with height 170 and a later one with no height yield "170".
  list.sort((a, b) -> b.getTimeVitalSign().compareTo(a.getTimeVitalSign()));

  XMeasurement value = null;

  for (final XMeasurement xm : list) {
    if ((xm.getHeight() != null) && (xm.getHeight() > 0)) {
      value = xm;
      break;
    }
  }

  // String concatenation turns the height into text, so 170 becomes "170".
  return value == null ? null : (value.getHeight() + "");
}

@Override
public String getDescription() {
  return "";
}

}
