/*
 * Supplies a code of the form's professional or supervisor to inputs matched by the MatchSuffix
 * built on _noPermisRef. complete returns it as a string, and completeCrds wraps it in a
 * one-element array for ICrds. complete uses the professional when its type is general
 * practitioner, nurse practitioner or specialist, else the supervisor, else nothing. toComplete
 * turns the input away when neither person is present.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.util1.StringUtils;

public class ProviderNoAPSS extends AutoCompleteMatch implements ICrds {

  public ProviderNoAPSS(EFormAutoComplete eformAutoComplete) {
    super(eformAutoComplete, new MatchSuffix("_noPermisRef"));
  }

  @Override
  public String complete() {
    // Example: a professional of type RESIDENT with a supervisor set skips this branch and yields
    // the supervisor's codes. With no supervisor, the result is null even though toComplete
    // accepted the input.
    if (this.eformAutoComplete.professionnal != null
        && (XProfessionnalType.MD_OMNIPRATICIEN.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.INFIRMIERE_PRATICIENNE.equals(this.eformAutoComplete.professionnal.type)
            || XProfessionnalType.MD_SPECIALISTE.equals(this.eformAutoComplete.professionnal.type))) {
      String codeCollege = StringUtils.trim(this.eformAutoComplete.professionnal.getCodeCollege());
      String code = StringUtils.trim(this.eformAutoComplete.professionnal.getCode());
      // Both values are trimmed before defaultString chooses between the college code and the
      // plain code.
      return StringUtils.defaultString(codeCollege, code);
    } else if (this.eformAutoComplete.superviseur != null) {
      String codeCollege = StringUtils.trim(this.eformAutoComplete.superviseur.getCodeCollege());
      String code = StringUtils.trim(this.eformAutoComplete.superviseur.getCode());
      return StringUtils.defaultString(codeCollege, code);
    }
    return null;
  }

  @Override
  public String[] completeCrds() {
    // A null or empty result becomes null rather than an array, so callers get either nothing or
    // exactly one value.
    String s = this.complete();
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    return new String[] { s };
  }

  @Override
  public String getDescription() {
    return "Met le code du m\u00e9decin mis dans la case du code \u00e0 n'importe quel input ayant le name ou le id se terminant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    return complete && (this.eformAutoComplete.professionnal != null || this.eformAutoComplete.superviseur != null);
  }

}
