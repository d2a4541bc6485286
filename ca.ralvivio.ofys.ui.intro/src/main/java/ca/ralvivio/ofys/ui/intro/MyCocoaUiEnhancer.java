/*
 * Sets the application name, then looks up the system menu and attaches the given handlers to its
 * Quit, About and Preferences items by their SWT IDs.
 */
package ca.ralvivio.ofys.ui.intro;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Hooks the Quit, About and Preferences items of the Mac application menu, through SWT's portable
 * system menu (Display.getSystemMenu), so no Cocoa class is needed. Where there is no system menu
 * (Windows, Linux) nothing is hooked.
 */
public class MyCocoaUiEnhancer {

	private final String appName;

	public MyCocoaUiEnhancer(String appName) {
		this.appName = appName;
	}

	public void hookApplicationMenu(Display display, final Listener quitListener, final IAction aboutAction, final IAction preferencesAction) {
		// Set even when there is no system menu.
		Display.setAppName(appName);
		Menu systemMenu = display.getSystemMenu();
		if (systemMenu == null) {
			return;
		}
		for (MenuItem item : systemMenu.getItems()) {
			// Each call adds new listeners, so hooking twice runs each handler twice.
			switch (item.getID()) {
			case SWT.ID_QUIT:
				// A null argument leaves that item without a listener from here.
				if (quitListener != null) {
					item.addListener(SWT.Selection, quitListener);
				}
				break;
			case SWT.ID_ABOUT:
				if (aboutAction != null) {
					// IAction is not an SWT Listener, so a lambda forwards the selection to run().
					item.addListener(SWT.Selection, e -> aboutAction.run());
				}
				break;
			case SWT.ID_PREFERENCES:
				if (preferencesAction != null) {
					item.addListener(SWT.Selection, e -> preferencesAction.run());
				}
				break;
			default:
				break;
			}
		}
	}
}
