/*
 * Puts the context site's official name into inputs accepted by the "context_site_name_official"
 * prefix check. toComplete requires a context site on top of the prefix check, because complete
 * uses the site with no null check and would throw a NullPointerException without one. The name it
 * returns may itself be null.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteNameOffAC extends AutoCompletePrefix {
	public SiteNameOffAC(final EFormAutoComplete eformAutoComplete) {
		super("context_site_name_official", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		return site.getNameOfficial();
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(final String inputName) {

		final XSite site = Application.get().getSitePluginController().getContextSite();
		final boolean complete = super.toComplete(inputName);
		return complete && (site != null);
	}
}
