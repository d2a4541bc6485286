/*
 * Supplies the context site's id as text for inputs accepted by the "context_site_id" prefix
 * check. toComplete answers true only when the prefix check passes and both the site and its id
 * are non-null. complete relies on that condition, because it uses the site with no null check.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteIdAC extends AutoCompletePrefix {

	public SiteIdAC(final EFormAutoComplete eformAutoComplete) {
		super("context_site_id", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		return String.valueOf(site.getId());
	}

	@Override
	public String getDescription() {
		return ("");
	}

	@Override
	public boolean toComplete(final String inputName) {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		final boolean complete = super.toComplete(inputName);
		return complete && (site != null) && (site.getId() != null);
	}
}
