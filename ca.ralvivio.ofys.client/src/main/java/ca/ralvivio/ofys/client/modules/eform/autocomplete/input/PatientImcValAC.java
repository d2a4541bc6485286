/*
 * Fills inputs matched by the "patient_imc_val" prefix with the most recent positive IMC value
 * among the patient's measurements, written as a whole number.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class PatientImcValAC extends AutoCompletePrefix
{
  public PatientImcValAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_imc_val", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    if (eformAutoComplete.measurements.get() == null) {
      // No measurement list gives null rather than an empty string.
      return null;
    }
    List<XMeasurement> list = eformAutoComplete.measurements.get();
    // Null entries are removed and the list returned by measurements.get() is reordered in place,
    // so any other holder of that same list object sees the change.
    list.removeIf(a -> a == null);
    // Newest first: b is compared to a, so later getTimeVitalSign values come first. Each entry
    // needs a non-null time for compareTo.
    list.sort((a, b) -> b.getTimeVitalSign().compareTo(a.getTimeVitalSign()));
    XMeasurement value = null;
    for (XMeasurement xm: list) {
      // Skips entries with no IMC or with an integer part of zero or less, so the first hit is the
      // latest usable value; e.g. a newer 0 and an older 27 give "27".
      if ((xm.getIMC() != null) && (xm.getIMC().intValue() > 0)) {
        value = xm;
        break;
      }
    }

    // Only the integer part from intValue is written; with no usable entry the result is null.
    return value == null ? null : value.getIMC().intValue() + "";
  }

  @Override
  public String getDescription()
  {
    return "Met la derniere valeur de creatine n'importe quel input ayant le name et le id commencant par le pr\u00e9fix.";
  }
}
