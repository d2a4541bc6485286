/*
 * Fills inputs matched by the "patient_identificateur" prefix with the text form of one entry of
 * the patient's identifier list. The inherited getNElementStringFromList chooses that entry.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;

import java.util.List;

public class PatientIdentifierListAC extends AutoCompletePrefixFromList<XPatientIdentifier>
{
  public PatientIdentifierListAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_identificateur", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    List<XPatientIdentifier> e = eformAutoComplete.patientIdentifiers.get();
    // How the entry is picked and how it becomes text, including for an empty or null list, is
    // left entirely to getNElementStringFromList.
    return getNElementStringFromList(e);
  }

  @Override
  public String getDescription()
  {
    return "Met .";
  }

  @Override
  public boolean toComplete(String inputName)
  {
    boolean complete = super.toComplete(inputName);
    // Adds nothing to the inherited prefix test.
    return complete;
  }

}
