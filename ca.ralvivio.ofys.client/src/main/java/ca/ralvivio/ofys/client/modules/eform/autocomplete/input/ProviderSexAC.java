/*
 * Fills inputs matched on the key doctor_sex with the gender of the form's professional. The input
 * is offered only when a professional is set.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.util1.StringUtils;

public class ProviderSexAC extends AutoCompletePrefix {

  public ProviderSexAC(EFormAutoComplete eformAutoComplete) {
    super("doctor_sex", eformAutoComplete);
  }

  @Override
  public String complete() {
    return StringUtils.defaultString(this.eformAutoComplete.professionnal.getGender());
  }

  @Override
  public String getDescription() {
    return "Met le genre du professionnel de la session \u00e0 n'importe quel input ayant le name et le id";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    return complete && this.eformAutoComplete.professionnal != null;
  }

}
