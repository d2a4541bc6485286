package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler that runs the action once with a null IAction and wraps any exception in
 * ExecutionException.
 */
public class OpenPatientInOfys5Handler extends MyAbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			final OpenPatientInOfys5Action action = new OpenPatientInOfys5Action(true);
			action.init(this.getOrOpenActiveWorkbenchWindow(event));
			action.run(null);
		} catch (final Exception e) {
			throw new ExecutionException("Failed to run OpenPatientInOfys5Action", e);
		}
		return null;
	}
}
