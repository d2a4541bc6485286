/*
 * Follows the same pattern for inputs ending in "_Sexe2". complete returns "true" only when the
 * patient's gender is exactly "I". Any other gender, including null, gives null, so only one of
 * "_Sexe1" and "_Sexe2" can get "true" for a given gender.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;

public class PatientSexAPSS_I extends AutoCompleteMatch {

public PatientSexAPSS_I(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_Sexe2"));
}

@Override
public String complete() {
  if ("I".equals(this.eformAutoComplete.patient.getGender())) {
    return "true";
  }
  return null;
}

@Override
public String getDescription() {
  return "Met le sexe à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}

}
