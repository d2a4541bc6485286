/*
 * Fills inputs matched by the "hc_renew_date" prefix with the patient's getExpirationCAM value,
 * adding a slash after its first two characters.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.StringUtils;

public class PatientNamRenewDateAC extends AutoCompletePrefix
{
  public PatientNamRenewDateAC(EFormAutoComplete eformAutoComplete)
  {
    super("hc_renew_date", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    String s = eformAutoComplete.patient.getExpirationCAM();
    // Only non-blank values of three or more characters are reformatted, e.g. "0425" becomes
    // "04/25". Shorter or blank values come back unchanged.
    if (StringUtils.isNotBlank(s) && (s.length() >= 3)) {
      s = s.substring(0, 2) + "/" + s.substring(2);
    }
    return s;
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

}
