/*
 * Supplies the college number to inputs matched by the MatchSuffix built on _noCollegeRef.
 * complete returns it as a string, and completeCrds returns it as a one-element array. The
 * professional's own trimmed college code is used when its type is general practitioner, nurse
 * practitioner, pharmacist, resident, midwife or specialist; otherwise the supervisor's is used.
 * toComplete rejects the input unless a professional or a supervisor is present.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.util1.StringUtils;

public class ProviderNoCollege extends AutoCompleteMatch implements ICrds {

  public ProviderNoCollege(EFormAutoComplete eformAutoComplete) {
    super(eformAutoComplete, new MatchSuffix("_noCollegeRef"));
  }

  @Override
  public String complete() {
    // A professional of any unlisted type falls through to the supervisor. With no supervisor the
    // result is null, although toComplete accepted the input because the professional was set.
    if (this.eformAutoComplete.professionnal != null
        && (XProfessionnalType.MD_OMNIPRATICIEN.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.INFIRMIERE_PRATICIENNE.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.PHARMACIEN.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.RESIDENT.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.SAGE_FEMME.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.MD_SPECIALISTE.equals(this.eformAutoComplete.professionnal.type))) {
      return StringUtils.trim(this.eformAutoComplete.professionnal.getCodeCollege());
    } else if (this.eformAutoComplete.superviseur != null) {
      return StringUtils.trim(this.eformAutoComplete.superviseur.getCodeCollege());
    }
    return null;
  }

  @Override
  public String[] completeCrds() {
    // Returns null for a null or empty college code, so an unfilled value is never wrapped in an
    // array.
    String s = this.complete();
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription() {
    return "Met le no du college du m\u00e9decin \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    return complete && (this.eformAutoComplete.professionnal != null || this.eformAutoComplete.superviseur != null);

  }

}
