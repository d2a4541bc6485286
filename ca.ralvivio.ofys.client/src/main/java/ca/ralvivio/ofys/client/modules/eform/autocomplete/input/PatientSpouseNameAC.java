/*
 * Fills inputs with the prefix "spouseName" with the patient's spouse name. toComplete accepts an
 * input only when the current patient is an IPatient. Because instanceof is false for null, this
 * also rules out a missing patient.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientSpouseNameAC extends AutoCompletePrefix {

public PatientSpouseNameAC(final EFormAutoComplete eformAutoComplete) {
  super("spouseName", eformAutoComplete);
}

@Override
public String complete() {
  final IPatient pat = this.eformAutoComplete.patient;
  if (pat != null) {
    return pat.getSpouseName();
  }
  // Reached only when complete is called without a patient. Gives an empty string here, whereas
  // the sibling fillers give null.
  return "";
}

@Override
public String getDescription() {
  return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
}

@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && this.eformAutoComplete.patient instanceof IPatient;
}

}
