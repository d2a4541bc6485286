/*
 * Command handler that returns to the login screen by opening the login perspective and then
 * showing the login view in the active page.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;

public class HomeHandler extends MyAbstractHandler {
	private static final Logger logger = Logger.getLogger(HomeHandler.class.getName());
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Boolean.valueOf gives true only for "true" in any letter case, so a missing force
		// parameter counts as false.
		boolean force = Boolean.valueOf(event.getParameter("force"));
		try {
			PerspectiveManager.openLoginPerspective(force);
	        IWorkbenchPage page = getOrOpenActivePage(event);
			page.showView("ca.ralvivio.ofys.ui.intro.login.LogInView");
			return null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open login perspective with login view", e);
			throw new ExecutionException("Failed to open login perspective with login view", e);
		}
	}
}
