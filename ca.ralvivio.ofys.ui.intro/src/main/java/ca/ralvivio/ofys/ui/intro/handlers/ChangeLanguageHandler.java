/*
 * Command handler that passes the language switch to LoginChangeLanguage with the active shell and
 * true. If there is no active shell, the command ends with an ExecutionException.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.intro.login.LoginChangeLanguage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ChangeLanguageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LoginChangeLanguage.switchLanguage(HandlerUtil.getActiveShellChecked(event), true);
		return null;
	}
}
