/*
 * Workbench-window action delegate that opens the About dialog by running the about command
 * through the window's handler service. init stores the window that run later uses, so init must
 * be called before run.
 */
package ca.ralvivio.ofys.ui.intro.action;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.handlers.IHandlerService;

public class AboutAction implements IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow window;
	private static final Logger logger = Logger.getLogger(AboutAction.class.getName());

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {
		// Any exception from running the command, such as an unknown or unhandled command id, is
		// logged as severe instead of reaching the menu.
		IHandlerService service = this.window.getService(IHandlerService.class);
		try {
			service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.aboutCommand", null);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to run ca.ralvivio.ofys.ui.intro.commands.aboutCommand", e);
		}
		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
