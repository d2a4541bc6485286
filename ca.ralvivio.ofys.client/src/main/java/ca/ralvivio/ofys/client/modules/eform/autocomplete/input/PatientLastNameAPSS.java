/*
 * Fills inputs whose name or id ends with "_nom" with the patient's trimmed last name.
 * completeCrds offers the same value as a one-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.util1.StringUtils;

public class PatientLastNameAPSS extends AutoCompleteMatch implements ICrds
{

  public PatientLastNameAPSS(EFormAutoComplete eformAutoComplete)
  {
    super(eformAutoComplete, new MatchSuffix("_nom"));
  }

  @Override
  public String complete()
  {
    String last = eformAutoComplete.patient.getLastName();
    // Null becomes empty and whitespace is trimmed; the patient itself must be set.
    return last == null ? "" : last.trim();
  }

  @Override
  public String[] completeCrds()
  {
    String s = complete();
    // A last name that is null, empty or only spaces ends up empty after complete(), so
    // completeCrds returns null.
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription()
  {
    return "Met le nom \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

}
