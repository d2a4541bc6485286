/*
 * Fills inputs matched by the "motherName" prefix with the patient's mother name. An input is
 * accepted only when the prefix matches and a patient is loaded.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientMotherNameAC extends AutoCompletePrefix
{
  public PatientMotherNameAC(EFormAutoComplete eformAutoComplete)
  {
    super("motherName", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    IPatient pat = eformAutoComplete.patient;
    if (pat != null) {
      return pat.getMotherName();
    }
    // Without a patient an empty string is returned; otherwise the name is returned untouched.
    return "";
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName)
  {
    boolean complete = super.toComplete(inputName);
    // instanceof rejects only a null patient here, which makes it the presence check.
    return complete && eformAutoComplete.patient instanceof IPatient;
  }

}
