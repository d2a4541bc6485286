/*
 * Fills inputs matched by the "patient_nameL" prefix with the patient's trimmed last name.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientLastNameAC extends AutoCompletePrefix
{
  public PatientLastNameAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_nameL", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    String last = eformAutoComplete.patient.getLastName();
    // A null last name becomes an empty string; otherwise surrounding whitespace is trimmed, e.g.
    // " Abc " gives "Abc". A patient must be set.
    return last == null ? "" : last.trim();
  }

  @Override
  public String getDescription()
  {
    return "Met le nom \u00e0 n'importe quel input ayant le name et le id commencant par le pr\u00e9fix.";
  }
}
