/*
 * Fills inputs matched by the "hin" prefix with the patient's health insurance number, exactly as
 * getHealthInsuranceNumber returns it.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientNamAC extends AutoCompletePrefix
{
  public PatientNamAC(EFormAutoComplete eformAutoComplete)
  {
    super("hin", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    // Needs a patient; there is no null check here or in toComplete.
    return eformAutoComplete.patient.getHealthInsuranceNumber();
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

}
