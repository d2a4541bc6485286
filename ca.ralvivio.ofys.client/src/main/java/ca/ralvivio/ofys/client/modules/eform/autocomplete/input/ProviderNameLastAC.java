/*
 * Fills the field keyed doctorNameL with the last name of the form's professional. toComplete
 * offers it only when that professional is set.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class ProviderNameLastAC extends AutoCompleteFix {

  public ProviderNameLastAC(EFormAutoComplete eformAutoComplete) {
    super("doctorNameL", eformAutoComplete);
  }

  @Override
  public String complete() {
    return this.eformAutoComplete.professionnal.getLastName();
  }

  @Override
  public String getDescription() {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    return complete && this.eformAutoComplete.professionnal != null;
  }

}
