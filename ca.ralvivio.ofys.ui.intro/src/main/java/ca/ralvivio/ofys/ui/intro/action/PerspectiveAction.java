/*
 * Menu action tied to one perspective for its whole life; running it asks PerspectiveManager to
 * open that perspective with fixed flags.
 */
package ca.ralvivio.ofys.ui.intro.action;

import ca.ralvivio.ofys.ui.intro.PerspectiveManager;

import org.eclipse.jface.action.Action;

public final class PerspectiveAction extends Action {
	
	public final PerspectiveManager.Perspective perspective;

	public PerspectiveAction(PerspectiveManager.Perspective perspective) {
		this.perspective = perspective;
	}

	@Override
	public void run() {
		PerspectiveManager.open(perspective, true, false);
	}
}
