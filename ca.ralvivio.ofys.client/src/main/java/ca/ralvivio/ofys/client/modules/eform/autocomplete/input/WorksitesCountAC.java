/*
 * Reports, as decimal text, how many sites from the site plugin controller are work sites and not
 * deleted, for inputs accepted by the "worksites_count" prefix check. The count is recomputed on
 * every call. toComplete adds no condition, so a form with no such sites receives "0".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class WorksitesCountAC extends AutoCompletePrefix {
	public WorksitesCountAC(final EFormAutoComplete eformAutoComplete) {
		super("worksites_count", eformAutoComplete);
	}

	/**
	 * Boolean.TRUE.equals treats null flags as false. A site with no work-site flag is left out,
	 * and a work site with no deleted flag is counted.
	 */
	@Override
	public String complete() {
		// Counts the work sites that are not deleted
		final long count = Application.get().getSitePluginController().getSites().filter(e -> Boolean.TRUE.equals(e.getIsWorkSite()) && !Boolean.TRUE.equals(e.getIsDeleted())).count();
		// String.valueOf on the long gives plain digits, e.g. 3 becomes "3".
		return String.valueOf(count);
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public boolean toComplete(final String inputName) {
		return super.toComplete(inputName);
	}
}
