/*
 * Drives an input ending in "_Sexe1" that takes a true flag. complete returns "true" only when the
 * patient's gender is exactly "M". Any other value, including a null gender, gives null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;

public class PatientSexAPSS_H extends AutoCompleteMatch {

public PatientSexAPSS_H(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_Sexe1"));
}

@Override
public String complete() {
  if ("M".equals(this.eformAutoComplete.patient.getGender())) {
    return "true";
  }
  return null;
}

@Override
public String getDescription() {
  return "Met le sexe à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}

}
