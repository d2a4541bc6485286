/*
 * Fills inputs whose name starts with "treatingNo" or "traitingNo" with the code of the patient's
 * treating professional. It resolves the professional the same way as the treating-name fillers,
 * through the person plugin controller and the patient's reference, with null at any missing step.
 * toComplete refuses inputs when there is no patient or no treating reference.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.util1.StringUtils;

public class PatientTreatingNoAC extends AutoCompleteMatch {

public PatientTreatingNoAC(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchPrefix("treatingNo"), new MatchPrefix("traitingNo"));
}

@Override
public String complete() {
  if ((this.eformAutoComplete.patient == null) || (this.eformAutoComplete.patient.getTreatingProfessionnal() == null)) {
    return null;
  }
  final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(this.eformAutoComplete.patient.getTreatingProfessionnal());
  if (prof == null) {
    return null;
  }
  // The code is trimmed before use, so " 12345 " becomes "12345".
  return StringUtils.trim(prof.getCode());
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
