/*
 * Fills inputs matched by the "patient_email" prefix with the contact value of the patient's first
 * contact whose type is in XContactInformation.CONTACT_EMAILS_TYPES, as found by
 * EFormAutoComplete.findFirstContact. On top of the prefix match, toComplete also requires a
 * patient to be present, while complete still guards against a null patient on its own.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientEMaillAC extends AutoCompletePrefix
{
  public PatientEMaillAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_email", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    XPatient p = eformAutoComplete.patient;
    if (p != null) {
      XContactInformation email = EFormAutoComplete.findFirstContact(p, XContactInformation.CONTACT_EMAILS_TYPES);
      if (email != null) {
        return email.contact;
      }
    }

    // No patient or no e-mail contact gives an empty string, not null.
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
    // The patient field is already assignable to IPatient, so the instanceof test fails only when
    // it is null; a matching input is skipped when no patient is loaded.
    return complete && eformAutoComplete.patient instanceof IPatient;
  }
}
