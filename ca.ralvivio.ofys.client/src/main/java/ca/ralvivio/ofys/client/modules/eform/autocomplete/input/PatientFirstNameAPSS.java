/*
 * Fills inputs whose name or id ends with "_prenom" with the patient's first name. completeCrds
 * offers the same value as a one-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.util1.StringUtils;

public class PatientFirstNameAPSS extends AutoCompleteMatch implements ICrds
{

  public PatientFirstNameAPSS(EFormAutoComplete eformAutoComplete)
  {
    super(eformAutoComplete, new MatchSuffix("_prenom"));
  }

  @Override
  public String complete()
  {
    // Requires a patient; nothing here or in toComplete checks for one.
    return eformAutoComplete.patient.getFirstName();
  }

  @Override
  public String[] completeCrds()
  {
    String s = complete();
    // An empty first name makes completeCrds return null instead of a one-element array.
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription()
  {
    return "Met prenom \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

}
