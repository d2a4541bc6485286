/*
 * A command handler that builds a NewMessageInOfys5Action, initializes it with the active or newly
 * opened workbench window, and runs it, rethrowing any failure as an ExecutionException.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NewMessageInOfys5Handler extends MyAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			NewMessageInOfys5Action action = new NewMessageInOfys5Action(true);
			action.init(getOrOpenActiveWorkbenchWindow(event));
			// run ignores its IAction argument, so passing null is accepted.
			action.run(null);
		} catch (Exception e) {
			throw new ExecutionException("Failed to run NewMessageInOfys5Action", e);
		}
		return null;
	}

}
