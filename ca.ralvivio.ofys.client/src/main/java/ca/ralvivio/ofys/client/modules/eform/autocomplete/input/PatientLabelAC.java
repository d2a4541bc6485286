/*
 * Fills the input keyed "label" with the patient's combined text from getNameBirthdateSex, through
 * the AutoCompleteFix base.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientLabelAC extends AutoCompleteFix
{
  public PatientLabelAC(EFormAutoComplete eformAutoComplete)
  {
    super("label", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    // Requires a patient; the field is used without a null check.
    return eformAutoComplete.patient.getNameBirthdateSex();
  }

  @Override
  public String getDescription()
  {
    return "Met 'nom, pr\u00e9nom, dob, sex' \u00e0 l'input ayant le name et le id.";
  }

}
