/*
 * Supplies completion propositions over data of type A: a default list, a list for a query of type
 * Q, and helper strings for the list.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import java.util.List;

/**
 * Finds the propositions for a query of type Q. The helper strings name this list and the key
 * that goes to the next one.
 */
public abstract class CompletionProposer<A, Q> {

	public CompletionProposer() {
	}

	public abstract List<? extends CompletionProposition<A>> getProposal();

	public abstract List<CompletionProposition<A>> getProposalFrom(Q query);

	public abstract String[] getHelperString();
}
