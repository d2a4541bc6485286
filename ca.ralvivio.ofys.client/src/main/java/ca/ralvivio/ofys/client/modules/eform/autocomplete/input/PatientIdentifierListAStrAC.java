/*
 * Supplies the patient's identifier list to AutoCompleteAllString for inputs keyed on
 * "patient_identificateur", the same key used by the list and JSON variants. The base class
 * handles matching and builds its output from getList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;

import java.util.List;

public class PatientIdentifierListAStrAC extends AutoCompleteAllString<XPatientIdentifier>
{
  public PatientIdentifierListAStrAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_identificateur", eformAutoComplete);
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
    // Same as the inherited match; nothing is added.
    return complete;
  }

  @Override
  protected List<XPatientIdentifier> getList()
  {
    // Fetched from eformAutoComplete.patientIdentifiers each time the base class asks for the
    // list.
    return eformAutoComplete.patientIdentifiers.get();
  }

}
