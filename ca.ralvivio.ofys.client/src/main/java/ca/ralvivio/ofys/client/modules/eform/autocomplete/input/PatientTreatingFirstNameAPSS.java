/*
 * Fills inputs ending in "_prenomMedecinFamille" with the first name of the patient's treating
 * professional, resolved through the person plugin controller. complete returns null when that
 * professional is the form's current professional, so a name is produced only when the two differ.
 * completeCrds wraps a non-empty result in a one-element array, and gives null for a null or empty
 * result.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.util1.StringUtils;

public class PatientTreatingFirstNameAPSS extends AutoCompleteMatch implements ICrds {

public PatientTreatingFirstNameAPSS(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_prenomMedecinFamille"));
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
  // Ids are compared as int values rather than with equals, so two distinct Integer objects both
  // holding 42 still match. When no current professional is set, the name is always returned.
  if ((this.eformAutoComplete.professionnal != null) && (this.eformAutoComplete.professionnal.getId().intValue() == prof.getId().intValue())) {
    return null;
  }
  return prof.getFirstName();
}


@Override
public String[] completeCrds() {
  final var s = complete();
  if (StringUtils.isEmpty(s)) {
    return null;
  }
  return new String[] { s };
}

@Override
public String getDescription() {
  return "Met le prenom du médecin traitant à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}


@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null) && (this.eformAutoComplete.patient.getTreatingProfessionnal() != null);
}


}
