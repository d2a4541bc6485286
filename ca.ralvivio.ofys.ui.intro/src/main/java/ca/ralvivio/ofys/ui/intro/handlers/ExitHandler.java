/*
 * Runs the logout command in the active workbench window and then closes that window, so logging
 * out always comes before the close. A failed logout does not stop the window from closing. Only a
 * failure to find the window, or to close it, reaches the caller.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

public class ExitHandler extends AbstractHandler {
	private static final Logger logger = Logger.getLogger(ExitHandler.class.getName());
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The checked variant throws when there is no active window; the outer catch logs that
			// and rethrows it as ExecutionException.
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			try {
				IHandlerService service = window.getService(IHandlerService.class);
				service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.logoutCommand", null);
			} catch (Exception e) {
				// ExecutionException from the logout command is not logged; other failures are.
				if (e instanceof ExecutionException) {
				} else {
					logger.log(Level.SEVERE, "Failed to execute ca.ralvivio.ofys.ui.intro.commands.logoutCommand", e);
				}
			}
			// Reached whether or not the logout succeeded, because the inner catch swallows its
			// failures.
			window.close();
			return null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open login perspective with login view", e);
			throw new ExecutionException("Failed to open login perspective with login view", e);
		}
	}
}
