/*
 * Supplies the province proposal provider to the content-assist setup in AbstractContentProposal,
 * for a Text control given at construction.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.swt.widgets.Text;

public class ProvinceContentProposal extends AbstractContentProposal {

	public ProvinceContentProposal(final Text control) {
		super(control);
	}

	@Override
	protected IContentProposalProvider newProposalProvider() {
		return new ProvinceProposalProvider();
	}

}
