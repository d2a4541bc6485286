/*
 * Fills inputs with the prefix "sex" with the patient's gender, exactly as getGender returns it.
 * This filler does not override toComplete, so it adds no patient check of its own.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientSexAC extends AutoCompletePrefix {

public PatientSexAC(final EFormAutoComplete eformAutoComplete) {
  super("sex", eformAutoComplete);
}

@Override
public String complete() {
  return this.eformAutoComplete.patient.getGender();
}

@Override
public String getDescription() {
  return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
}

}
