/*
 * Menu action that shows one workbench view, by id, in the active page of the active window.
 */
package ca.ralvivio.ofys.ui.intro.action;

import ca.ralvivio.ofys.ui.intro.IntroPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;

/**
 * An action that allows opening a view
 */
public class ViewAction extends Action {
	private final static Logger logger = Logger.getLogger(ViewAction.class.getName());
	private final String viewId;

	public ViewAction(String viewId) {
		// A null id is rejected here, so run always has an id to pass to showView.
		if (viewId == null) {
			throw new IllegalArgumentException("view id cannot be null");
		}
		this.viewId = viewId;
	}

	@Override
	public void run() {
		try {
			IntroPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId);
		} catch (PartInitException e) {
			// A view that fails to initialise is logged as severe, and the action returns
			// normally.
			logger.log(Level.SEVERE, "Failed to show view " + viewId, e);
		}
	}
}
