/*
 * Fills inputs matched on the key context_site_country with the country name of the context site.
 * The input is offered only when a context site exists.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteCountryAC extends AutoCompletePrefix {

  public SiteCountryAC(EFormAutoComplete eformAutoComplete) {
    super("context_site_country", eformAutoComplete);
  }

  @Override
  public String complete() {
      // The site is used without a null check, so callers go through toComplete first. A site
      // without a country yields null.
      XSite site = Application.get().getSitePluginController().getContextSite();
      return site.getCountry() == null ? null : site.getCountry().getName();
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
