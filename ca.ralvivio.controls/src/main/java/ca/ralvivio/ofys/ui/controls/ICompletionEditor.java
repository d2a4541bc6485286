/*
 * Declares an editor that accepts listeners told when its completion proposals change.
 */
package ca.ralvivio.ofys.ui.controls;

public interface ICompletionEditor<E> {

	public void addCompletionProposalListener(ICompletionProposalListener<E> cpl);


}
