/*
 * Base of a completion entry: it holds its data, and subclasses supply the shown name, the side
 * information and the written text.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

/**
 * One proposal of a completion list over its data: the name shown in the list, the longer
 * information shown beside it and the text written when it is chosen.
 */
public abstract class CompletionProposition<A> {

	protected A data;

	public CompletionProposition(A data) {
		this.data = data;
	}

	public A getData() {
		return data;
	}

	public abstract String getDisplayString();

	public abstract String getAdditionalProposalInfo();

	public abstract String getWriteString();
}
