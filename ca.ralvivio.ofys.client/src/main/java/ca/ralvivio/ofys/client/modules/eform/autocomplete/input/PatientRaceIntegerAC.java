/*
 * Fills inputs with the prefix "patient_integer_race" with the patient's raw race code as a
 * string. For example, code 3 becomes "3", and the code is not checked against any table. Inputs
 * are refused when no patient is loaded, and a missing race gives null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientRaceIntegerAC extends AutoCompletePrefix {

public PatientRaceIntegerAC(final EFormAutoComplete eformAutoComplete) {
  super("patient_integer_race", eformAutoComplete);
}

@Override
public String complete() {
  if (this.eformAutoComplete.patient == null) {
    return null;
  }
  if (this.eformAutoComplete.patient.getRace() == null) {
    return null;
  }
  return this.eformAutoComplete.patient.getRace().toString();
}

@Override
public String getDescription() {
  return "Met le id de la race du patient à n'import quel input ayant le name et le id commençeant par le suffix.";
}

@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null);
}

}
