/*
 * Fills inputs matched by the "monthDOB" prefix with the month of the patient's birth date as
 * text.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientMonthDOBAC extends AutoCompletePrefix
{
  public PatientMonthDOBAC(EFormAutoComplete eformAutoComplete)
  {
    super("monthDOB", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    if ((eformAutoComplete.patient == null) || (eformAutoComplete.patient.getBirthDate() == null)) {
      // No patient or no birth date gives null.
      return null;
    }

    // Whatever getMonth returns is turned into text by concatenation, with no padding or offset
    // applied.
    return eformAutoComplete.patient.getBirthDate().getMonth() + "";
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

}
