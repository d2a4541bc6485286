package ca.ralvivio.ofys.ui.controls;

import java.util.List;

/**
 * Use a proposal listener if you need to be informed when proposals change for an {@link ICompletionEditor}. 
 *
 */
public interface ICompletionProposalListener<E> {

	/**
	 * Receives the proposal list after a change; its element type matches the editor's E.
	 */
	public void proposalListChanged(List<E> list);
	
}
