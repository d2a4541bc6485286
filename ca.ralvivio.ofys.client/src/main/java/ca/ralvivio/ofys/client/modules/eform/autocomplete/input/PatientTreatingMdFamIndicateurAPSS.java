/*
 * Classifies the patient's treating professional against the form's current professional and
 * supervisor for inputs ending in "_medecinFamilleIndicateur". complete returns the name of one
 * MD_FAM constant. completeCrds maps IS_SAME and HAS_NONE to French and English label pairs, and
 * gives null for IS_DIFF. toComplete refuses inputs without a patient or without a treating
 * reference.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

public class PatientTreatingMdFamIndicateurAPSS extends AutoCompleteMatch implements ICrds {

/**
 * complete gives HAS_NONE when the reference resolves to no professional, and IS_SAME when the
 * resolved professional matches the current professional or the supervisor. Every other case gives
 * IS_DIFF.
 */
public enum MD_FAM{HAS_NONE, IS_SAME, IS_DIFF};

public PatientTreatingMdFamIndicateurAPSS(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_medecinFamilleIndicateur"));
}

@Override
public String complete() {
  // A missing patient or missing reference gives IS_DIFF, not HAS_NONE. HAS_NONE comes only from a
  // reference that the plugin controller cannot resolve.
  if ((this.eformAutoComplete.patient == null) || (this.eformAutoComplete.patient.getTreatingProfessionnal() == null)) {
    return MD_FAM.IS_DIFF.name();
  }
  final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(this.eformAutoComplete.patient.getTreatingProfessionnal());
  if (prof == null) {
    return MD_FAM.HAS_NONE.name();
  }
  // The current professional counts only when its type is MD_OMNIPRATICIEN, INFIRMIERE_PRATICIENNE
  // or MD_SPECIALISTE and its int id equals the treating professional's. If the ids match but the
  // type is anything else, the check falls through to the supervisor test.
  if ((this.eformAutoComplete.professionnal != null)
    &&
    (XProfessionnalType.MD_OMNIPRATICIEN.equals(this.eformAutoComplete.professionnal.type) ||
    XProfessionnalType.INFIRMIERE_PRATICIENNE.equals(this.eformAutoComplete.professionnal.type) ||
    XProfessionnalType.MD_SPECIALISTE.equals(this.eformAutoComplete.professionnal.type)) &&
      (this.eformAutoComplete.professionnal.getId().intValue() == prof.getId().intValue())) {
    return MD_FAM.IS_SAME.name();
  }
  // The supervisor test needs only equal int ids, with no type check. For example, a supervisor
  // with id 7 and a treating professional with id 7 give IS_SAME.
  if ((this.eformAutoComplete.superviseur != null) && (this.eformAutoComplete.superviseur.getId().intValue() == prof.getId().intValue())) {
    return MD_FAM.IS_SAME.name();
  }
  return MD_FAM.IS_DIFF.name();
}


@Override
public String[] completeCrds() {
  final var s = complete();
  if (MD_FAM.IS_SAME.name().equals(s)) {
    return new String[] { "Idem au médecin référent", "Same as referring physician" };
  }
  if (MD_FAM.HAS_NONE.name().equals(s)) {
    return new String[] { "Usager sans médecin de famille", "Patient with no family physician" };
  }
  // IS_DIFF, or any value other than the two handled above, yields null.
  return null;
}

@Override
public String getDescription() {
  return "... à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}


@Override
public boolean toComplete(final String inputName) {
  final boolean complete = super.toComplete(inputName);
  return complete && (this.eformAutoComplete.patient != null) && (this.eformAutoComplete.patient.getTreatingProfessionnal() != null);
}


}
