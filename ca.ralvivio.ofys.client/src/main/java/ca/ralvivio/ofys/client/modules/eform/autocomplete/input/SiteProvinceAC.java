/*
 * Writes the context site's province name into inputs accepted by the "context_site_province"
 * prefix check. toComplete adds a context-site requirement to the prefix check, and complete
 * assumes that requirement holds.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SiteProvinceAC extends AutoCompletePrefix {
	public SiteProvinceAC(final EFormAutoComplete eformAutoComplete) {
		super("context_site_province", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		// A site with no province yields null instead of throwing.
		return site.getProvince() == null ? null : site.getProvince().getName();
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
