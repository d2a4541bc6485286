/*
 * Fills inputs matched by the "patient_nameF" prefix with the patient's first name, returned
 * without trimming or null handling.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

/**
 * Le prenom du client
 */
public class PatientFirstNameAC extends AutoCompletePrefix
{
  public PatientFirstNameAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_nameF", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    // Assumes a patient is set: the field is dereferenced with no null check, and this class adds
    // no patient test to toComplete.
    return eformAutoComplete.patient.getFirstName();
  }

  @Override
  public String getDescription()
  {
    return "Met prenom e n'importe quel input ayant le name et le id commencant par le prefix.";
  }
}
