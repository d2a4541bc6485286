/*
 * Command handler that, when the command runs, calls LoginCreateShortcut.createShortcut and
 * returns null because the command produces no result.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.intro.login.LoginCreateShortcut;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShortcutHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        LoginCreateShortcut.createShortcut();
        return null;
    }
}
