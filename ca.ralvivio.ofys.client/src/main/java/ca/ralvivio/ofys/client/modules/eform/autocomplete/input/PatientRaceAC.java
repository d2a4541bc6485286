/*
 * Fills form inputs whose name matches the prefix "patient_race" with the patient's race as text,
 * taken from XPerson.RACE_TEXT using the patient's race code as the index. toComplete accepts an
 * input only when a patient is loaded. complete returns null when the race is missing or falls
 * outside the table.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;

public class PatientRaceAC extends AutoCompleteMatch {

public PatientRaceAC(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchPrefix("patient_race"));
}

@Override
public String complete() {
  if (this.eformAutoComplete.patient == null) {
    return null;
  }
  if (this.eformAutoComplete.patient.getRace() == null) {
    return null;
  }
  // Bounds guard on the index: with a five-entry table, codes 0 to 4 give text, while -1 or 5 give
  // null instead of an ArrayIndexOutOfBoundsException.
  if (this.eformAutoComplete.patient.getRace().shortValue() < 0||
      this.eformAutoComplete.patient.getRace().shortValue()>=XPerson.RACE_TEXT.length) {
    return null;
  }
  return XPerson.RACE_TEXT[this.eformAutoComplete.patient.getRace().shortValue()];
}

@Override
public String getDescription() {
  return "Met la race du patient à n'import quel input ayant le name et le id commençeant par le suffix.";
}

@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null);
}

}
