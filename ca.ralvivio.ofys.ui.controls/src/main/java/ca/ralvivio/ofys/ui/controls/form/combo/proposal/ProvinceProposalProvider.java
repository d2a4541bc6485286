/*
 * Answers content-assist requests for province fields. It asks the plugin's city index for
 * provinces matching the typed text and wraps each match, in index order, in a ProvinceProposal.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.city.Province;
import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ProvinceProposalProvider implements IContentProposalProvider {

	private static final Logger logger = Logger.getLogger(ProvinceProposalProvider.class.getName());

	public ProvinceProposalProvider() {
	}

	@Override
	public IContentProposal[] getProposals(final String contents, final int position) {
		try {
			final List<Province> provinces =  LibPlugin.getDefault().getCityIndex().findProvinces(contents);
			final IContentProposal[] proposals = new IContentProposal[provinces.size()];
			for (int i = 0; i < proposals.length; i++) {
				proposals[i] = new ProvinceProposal(provinces.get(i));
			}

			return proposals;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error getting proposals for " + contents, e);
			final IContentProposal[] proposals = new IContentProposal[1];
			proposals[0] = new ProvinceProposal(new Province("", "Erreur"));
			return proposals;
		}
	}

}
