/*
 * Fills inputs whose name or id ends in "_Sexe" with the patient's gender. completeCrds turns that
 * same result into a pair of values, and returns null when the gender is null or empty.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.util1.StringUtils;

public class PatientSexAPSS extends AutoCompleteMatch implements ICrds {

public PatientSexAPSS(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_Sexe"));
}

@Override
public String complete() {
  return this.eformAutoComplete.patient.getGender();
}

@Override
public String[] completeCrds() {
  final var s = complete();
  if (StringUtils.isEmpty(s)) {
    return null;
  }
  // The second entry recodes "I" as "U" and repeats any other value, so "I" gives {"I", "U"} and
  // "M" gives {"M", "M"}.
  return new String[] { s, s.equals("I") ? "U" : s };
}

@Override
public String getDescription() {
  return "Met le sexe à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}

}
