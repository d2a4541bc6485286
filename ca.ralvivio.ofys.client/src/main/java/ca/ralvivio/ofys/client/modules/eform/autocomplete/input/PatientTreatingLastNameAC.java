/*
 * Fills inputs whose name starts with "traiting_nameL" or "treating_nameL" with the last name of
 * the patient's treating professional. The professional is resolved through the application's
 * person plugin controller from the reference stored on the patient. toComplete refuses inputs
 * when there is no patient or no treating reference, and complete repeats both checks before the
 * lookup.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;

public class PatientTreatingLastNameAC extends AutoCompleteMatch {

public PatientTreatingLastNameAC(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchPrefix("traiting_nameL"), new MatchPrefix("treating_nameL"));
}

@Override
public String complete() {
  if ((this.eformAutoComplete.patient == null) || (this.eformAutoComplete.patient.getTreatingProfessionnal() == null)) {
    return null;
  }
  final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(this.eformAutoComplete.patient.getTreatingProfessionnal());
  // A failed lookup yields null, so getLastName is never called on a missing professional.
  if (prof == null) {
    return null;
  }
  return prof.getLastName();
}


@Override
public String getDescription() {
  return "Met le nom de famille du médecin à n'import quel input ayant le name et le id commençeant par le suffix.";
}


@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null) && (this.eformAutoComplete.patient.getTreatingProfessionnal() != null);
}


}
