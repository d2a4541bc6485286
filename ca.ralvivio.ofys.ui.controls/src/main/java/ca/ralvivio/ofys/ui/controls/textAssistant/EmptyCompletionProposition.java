/*
 * Placeholder entry with no data: it shows the localized AUCUN text, has empty information and
 * writes an empty string, so choosing it changes nothing.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * Stands in the list when nothing matched; choosing it writes nothing.
 */
public class EmptyCompletionProposition<A> extends CompletionProposition<A> {

	public EmptyCompletionProposition() {
		super(null);
	}

	@Override
	public String getDisplayString() {
		return Messages.getString("AUCUN"); //$NON-NLS-1$
	}

	@Override
	public String getAdditionalProposalInfo() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getWriteString() {
		return ""; //$NON-NLS-1$
	}
}
