/*
 * Fills inputs whose name or id ends with "_courriel" with the patient's first e-mail contact,
 * found through EFormAutoComplete.findFirstContact and CONTACT_EMAILS_TYPES. Matching is delegated
 * to a MatchSuffix. completeCrds wraps the same value in a one-element array, and toComplete
 * narrows the suffix match to cases where a patient is present.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientEMaillAPSS extends AutoCompleteMatch implements ICrds
{
  public PatientEMaillAPSS(EFormAutoComplete eformAutoComplete)
  {
    super(eformAutoComplete, new MatchSuffix("_courriel"));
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
    // Falls back to an empty string when there is no patient or no e-mail contact, which
    // completeCrds then turns into null.
    return "";
  }

  @Override
  public String[] completeCrds()
  {
    String s = complete();
    // An empty value gives null, not an empty array; otherwise the array holds exactly the string
    // from complete().
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription()
  {
    return "Met le courriel \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName)
  {
    boolean complete = super.toComplete(inputName);
    // The instanceof test doubles as a null check, since the patient field already has a type
    // assignable to IPatient.
    return complete && eformAutoComplete.patient instanceof IPatient;
  }
}
