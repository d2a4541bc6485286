/*
 * Fills inputs picked by the "_noTelRefFax" suffix matcher with the context site's second phone
 * number in three-three-four digit form. toComplete lets the matcher judge the input name and also
 * requires a context site. complete and completeCrds each look the site up again on every call, so
 * they always use whichever site is current. completeCrds wraps the same text in a one-element
 * array, or returns null when the text is empty.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

public class SiteFaxAPSS extends AutoCompleteMatch implements ICrds {
	public SiteFaxAPSS(final EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_noTelRefFax"));
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		String s = "";
		// A null site, a null number, or a number whose trimmed length is not 10 leaves s empty.
		if ((site != null) && (site.getPhonenumber2() != null) && site.getPhonenumber2().trim().length() == 10) {
			// For example "5145551234" becomes "514-555-1234".
			s = site.getPhonenumber2().substring(0, 3) + "-" + site.getPhonenumber2().substring(3, 6) + "-" + site.getPhonenumber2().substring(6, 10);
		}
		return s;
	}

	@Override
	public String[] completeCrds() {
		final String s = this.complete();
		// Empty here means no site or an unformattable number, so callers get null rather than an
		// array holding an empty string.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] {s};
	}

	@Override
	public String getDescription() {
		return "Met le phonenumber 2 à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}

	@Override
	public boolean toComplete(final String inputName) {

		final XSite site = Application.get().getSitePluginController().getContextSite();
		final boolean complete = super.toComplete(inputName);
		return complete && site != null;
	}
}
