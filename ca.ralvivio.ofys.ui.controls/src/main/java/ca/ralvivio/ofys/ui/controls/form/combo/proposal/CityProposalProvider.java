/*
 * getProposals ignores the cursor position and passes the whole contents to findCities, capped at
 * LIMIT cities. Each city found is wrapped in a CityProposal, in the order found. Any exception is
 * logged at SEVERE and yields one placeholder proposal, so the popup shows the failure instead of
 * going empty.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.city.City;
import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Looks up the cities matching the whole field text in the city index. Subclasses may search
 * another way (by postal code for instance) through findCities.
 */
public class CityProposalProvider implements IContentProposalProvider {

	private static final Logger logger = Logger.getLogger(CityProposalProvider.class.getName());

	/**
	 * At most 100 cities per lookup, which keeps the popup list short.
	 */
	private static final int LIMIT = 100;

	public CityProposalProvider() {
	}

	protected List<City> findCities(String contents) throws Exception {
		return LibPlugin.getDefault().getCityIndex().findCities(contents, LIMIT);
	}

	@Override
	public IContentProposal[] getProposals(final String contents, final int position) {
		try {
			final List<City> cities = findCities(contents);
			// An empty result gives an empty array, so the popup has no rows.
			final IContentProposal[] proposals = new IContentProposal[cities.size()];
			for (int i = 0; i < proposals.length; i++) {
				proposals[i] = new CityProposal(cities.get(i));
			}
			return proposals;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error getting proposals for " + contents, e);
			// Like the province list: one placeholder labelled "Erreur ()" that inserts nothing.
			final City error = new City();
			// An empty name and province make the placeholder's content empty and its cursor
			// position 0.
			error.name = "";
			error.province = "";
			return new IContentProposal[] { new CityProposal(error) {
				@Override
				public String getLabel() {
					return "Erreur ()";
				}
			} };
		}
	}
}
