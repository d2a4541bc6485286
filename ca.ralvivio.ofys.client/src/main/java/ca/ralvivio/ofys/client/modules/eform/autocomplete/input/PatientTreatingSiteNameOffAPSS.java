/*
 * Fills inputs ending in "_nomPSMedecinFamille" with the official name of the application's
 * context site. complete first requires a treating professional that resolves and whose id differs
 * from the form's current professional. toComplete checks only the suffix and that a context site
 * exists, so the patient and professional checks happen inside complete. completeCrds wraps a
 * non-empty result in a one-element array.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

public class PatientTreatingSiteNameOffAPSS extends AutoCompleteMatch implements ICrds {

public PatientTreatingSiteNameOffAPSS(final EFormAutoComplete eformAutoComplete) {
  super(eformAutoComplete, new MatchSuffix("_nomPSMedecinFamille"));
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
  // Equal int ids between the current professional and the treating professional give null, so the
  // site name is produced only when they differ.
  if ((this.eformAutoComplete.professionnal != null) && (this.eformAutoComplete.professionnal.getId().intValue() == prof.getId().intValue())) {
    return null;
  }
  // The value comes from the context site, not from the resolved professional. Every patient who
  // passes the checks above therefore gets the same name while the context site stays the same.
  final XSite site = Application.get().getSitePluginController().getContextSite();
  return site.getNameOfficial();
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
  return "Met le nom officiel du site à n'importe quel input ayant le name ou le id se terminant par le suffix.";
}


@Override
public boolean toComplete(final String inputName) {
  // The context site is fetched here as well as in complete. An input is refused when the site
  // plugin controller reports no context site.
  final XSite site = Application.get().getSitePluginController().getContextSite();
  final boolean complete = super.toComplete(inputName);
  return complete && (site != null);
}


}
