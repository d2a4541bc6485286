package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class PatientInitialAC extends AutoCompletePrefix
{
  public PatientInitialAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_ini", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    // Gives the first letter of the first name followed by the first letter of the last name: "Ab"
    // and "Cd" give "AC". A null or empty name adds nothing, and a null patient
    // throws.
    return ((eformAutoComplete.patient.getFirstName() == null || eformAutoComplete.patient.getFirstName().isEmpty()) ? ""
                                                               : eformAutoComplete.patient.getFirstName().substring(
                                                                   0, 1)) + ((eformAutoComplete.patient.getLastName()
                                                                   == null || eformAutoComplete.patient.getLastName().isEmpty()) ? ""
                                                                            : eformAutoComplete.patient.getLastName()
                                                                              .substring(0, 1));
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

}
