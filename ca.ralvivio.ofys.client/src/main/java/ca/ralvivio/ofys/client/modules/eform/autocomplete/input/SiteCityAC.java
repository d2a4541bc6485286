/*
 * Fills inputs matched on the key context_site_city with the city name of the context site. The
 * input is offered only when a context site exists.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteCityAC extends AutoCompletePrefix {

  public SiteCityAC(EFormAutoComplete eformAutoComplete) {
    super("context_site_city", eformAutoComplete);
  }

  @Override
  public String complete() {
      // The site is dereferenced directly, so this must follow a true toComplete. A site without a
      // city yields null.
      XSite site = Application.get().getSitePluginController().getContextSite();
      return site.getCity() == null ? null : site.getCity().getName();
  }

  @Override
  public String getDescription() {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName) {
    XSite site = Application.get().getSitePluginController().getContextSite();
    boolean complete = super.toComplete(inputName);
    return complete && site != null;
  }

}
