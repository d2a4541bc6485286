/*
 * Fills inputs whose name starts with "traiting_nameF" or "treating_nameF" with the first name of
 * the patient's treating professional. complete resolves the patient's professional reference
 * through the application's person plugin controller. It returns null as soon as any step comes up
 * empty. toComplete accepts an input only when the loaded patient has a treating professional, so
 * the lookup is attempted only in that case.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;

public class PatientTreatingFirstNameAC extends AutoCompleteMatch {

public PatientTreatingFirstNameAC(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchPrefix("traiting_nameF"), new MatchPrefix("treating_nameF"));
}

@Override
public String complete() {
  if ((this.eformAutoComplete.patient == null) || (this.eformAutoComplete.patient.getTreatingProfessionnal() == null)) {
    return null;
  }
  final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(this.eformAutoComplete.patient.getTreatingProfessionnal());
  // A reference that resolves to no professional gives null here rather than a
  // NullPointerException on getFirstName.
  if (prof == null) {
    return null;
  }
  return prof.getFirstName();
}


@Override
public String getDescription() {
  return "Met le prenom du médecin à n'import quel input ayant le name et le id commençeant par le suffix.";
}


@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null) && (this.eformAutoComplete.patient.getTreatingProfessionnal() != null);
}


}
