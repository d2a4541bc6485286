/*
 * Command handler that opens the About dialog on the active shell. getActiveShellChecked throws an
 * ExecutionException when the event has no active shell, so the dialog is never built without a
 * parent.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.intro.AboutDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class AboutHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		new AboutDialog(shell).open();
		return null;
	}
}
