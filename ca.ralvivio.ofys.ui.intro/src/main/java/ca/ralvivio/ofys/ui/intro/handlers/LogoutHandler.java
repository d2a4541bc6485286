/*
 * Logs the user out and returns to the home screen, doing all the work synchronously on the UI
 * thread. The current perspective is saved first. From the login perspective, logout goes ahead
 * directly; otherwise closeAll must report that every perspective closed. Returns Boolean true
 * only when logout finished.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The Class LogoutHandler
 */
public class LogoutHandler extends MyAbstractHandler {
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final boolean force = Boolean.valueOf(event.getParameter("force"));
		// One-element arrays carry the result and any failure out of the anonymous Runnable, whose
		// captured locals must be final.
		final boolean[] logoutDone = new boolean[1];
		logoutDone[0] = false;
		final ExecutionException[] ex = new ExecutionException[1]; 
		// syncExec blocks until the runnable has finished on the display thread, so both arrays
		// are filled before they are read below.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					PerspectiveManager.storeCurrentPerspectiveToFile();
					if (PerspectiveManager.getCurrentPerspective() == PerspectiveManager.Perspective.LOG_IN_PERSPECTIVE) {
						Application.get().getGlobalInstances().logout();
						IntroPlugin.setApplicationTitle();
						
						FileUtil.deleteTempFolder();
						IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
						IHandlerService service = window.getService(IHandlerService.class);
						service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.homeCommand", null);
						logoutDone[0] = true;
					} else {
						boolean allClosed = PerspectiveManager.closeAll(force);
						// If closeAll reports that not every perspective closed, the user stays
						// logged in and the handler returns false.
						if (allClosed) {
							Application.get().getGlobalInstances().logout();
							IntroPlugin.setApplicationTitle();
							
							FileUtil.deleteTempFolder();
							IHandlerService service = PlatformUI.getWorkbench().getService(IHandlerService.class);
							service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.homeCommand", null);
							logoutDone[0] = true;
						}
					}
				} catch (Exception e) {
					// The failure is kept here and rethrown after syncExec returns, so the caller
					// receives an ExecutionException.
					ex[0] = new ExecutionException("Failed to execute logout command", e);
				}
			}
		});
		if (ex[0] != null) {
			throw ex[0];
		}
		return logoutDone[0];
	}
}
