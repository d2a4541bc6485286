/*
 * Fills inputs whose name or id ends with "_NAM" with the patient's health insurance number.
 * completeCrds offers the same value as a one-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.util1.StringUtils;

public class PatientNamAPSS extends AutoCompleteMatch implements ICrds
{

  public PatientNamAPSS(EFormAutoComplete eformAutoComplete)
  {
    super(eformAutoComplete, new MatchSuffix("_NAM"));
  }

  @Override
  public String complete()
  {
    // Returned as is, without trimming; a patient must be set.
    return eformAutoComplete.patient.getHealthInsuranceNumber();
  }

  @Override
  public String[] completeCrds()
  {
    String s = complete();
    // An empty number gives null instead of an array.
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription()
  {
    return "Met le NAM \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

}
