/*
 * Fills inputs accepted by the "context_site_phone" prefix check with the context site's first
 * phone number, passed through ObjectFormatter.format10DigitPhoneNumber. toComplete requires a
 * context site besides the prefix check. complete uses the site without a null check, so it
 * depends on a site being present when it is called. How a number that is not 10 digits comes out
 * is decided by the formatter.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.ObjectFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class SitePhoneAC extends AutoCompletePrefix {
	public SitePhoneAC(final EFormAutoComplete eformAutoComplete) {
		super("context_site_phone", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		return ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber1());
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
