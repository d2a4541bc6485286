/*
 * Declares an editor that can be handed an IRefreshable object.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.controls.actions.IRefreshable;

public interface IProposalEditor {

	public void setRefreshable(IRefreshable refreshable);
}
