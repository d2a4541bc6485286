/*
 * Fills inputs matched on the key context_site_fax with the context site's second phone number,
 * formatted by ObjectFormatter.format10DigitPhoneNumber. The input is offered only when a context
 * site exists.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.ObjectFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteFaxAC extends AutoCompletePrefix {

    public SiteFaxAC(EFormAutoComplete eformAutoComplete) {
        super("context_site_fax", eformAutoComplete);
    }

    @Override
    public String complete() {
        // Uses the site without a null check, so callers go through toComplete first. phonenumber2
        // is the value treated as the fax here.
        XSite site = Application.get().getSitePluginController().getContextSite();
        return ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber2());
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
