/*
 * Offers the context site's official name to inputs picked by the "_pointService" suffix matcher,
 * both as plain text and, through completeCrds, as a one-element array. toComplete adds a
 * context-site requirement to the matcher's decision. complete uses the site directly, so it
 * throws when no site is set at the time of the call.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

public class SiteNameOffAPSS extends AutoCompleteMatch implements ICrds {
	public SiteNameOffAPSS(final EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_pointService"));
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		return site.getNameOfficial();
	}

	@Override
	public String[] completeCrds() {
		final String s = this.complete();
		// A null or empty name yields null rather than an array that holds it.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}

	@Override
	public String getDescription() {
		return "Met le nom officiel du site à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(final String inputName) {

		final XSite site = Application.get().getSitePluginController().getContextSite();
		final boolean complete = super.toComplete(inputName);
		return complete && (site != null);
	}
}
