/*
 * Builds a one-line address for the context site and offers it to inputs accepted by the
 * "context_site_line" prefix check. complete joins the official name, street, city name, province
 * name, postal code and both phone numbers with ", " and returns the joined text. With no context
 * site it returns null. toComplete adds the same context-site requirement to the prefix check.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.ObjectFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.JoinList;

public class SiteLineAC extends AutoCompletePrefix {
	public SiteLineAC(final EFormAutoComplete eformAutoComplete) {
		super("context_site_line", eformAutoComplete);
	}

	@Override
	public String complete() {
		final XSite site = Application.get().getSitePluginController().getContextSite();
		if (site != null) {
			final JoinList list = new JoinList(", ");
			list.setTrim(true);
			list.setAllowBlank(false);
			list.add(site.getNameOfficial());
			list.add(site.getStreet());
			// City and province are objects whose names are read, so each is skipped when absent
			// instead of being dereferenced.
			if (site.getCity() != null) {
				list.add(site.getCity().getName());
			}
			if (site.getProvince() != null) {
				list.add(site.getProvince().getName());
			}
			String postalCode = site.getPostalCode();
			// A six-character code gets a space after its third character, e.g. "A1B2C3" becomes
			// "A1B 2C3"; a code of any other length is added unchanged.
			if ((postalCode != null) && (postalCode.length() == 6)) {
				postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
			}
			list.add(postalCode);
			// Each phone number goes through the shared 10-digit formatter and is added together
			// with its label text.
			list.add("tél.: ", ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber1()));
			list.add("téléc.: ", ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber2()));
			return list.toString();
		}
		return null;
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
