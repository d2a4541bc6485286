/*
 * Sets up a ContentProposalAdapter on the given Text with no key stroke and no auto-activation
 * characters. With both null, any typed character starts proposals, shown 300 ms after typing
 * stops.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Text;

/**
 * Autocomplete on a Text: proposals from the subclass's provider open as the user types, and an
 * accepted proposal replaces the text.
 */
public abstract class AbstractContentProposal {

	private final ContentProposalAdapter contentProposalAdapter;

	public AbstractContentProposal(final Text control) {
		// newProposalProvider is called from this constructor, before subclass fields are set, so
		// it must not rely on them.
		contentProposalAdapter = new ContentProposalAdapter(control, new TextContentAdapter(), newProposalProvider(), null, null);
		contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		contentProposalAdapter.setAutoActivationDelay(300);
	}

	protected abstract IContentProposalProvider newProposalProvider();

	public ContentProposalAdapter getContentProposalAdapter() {
		return contentProposalAdapter;
	}
}
