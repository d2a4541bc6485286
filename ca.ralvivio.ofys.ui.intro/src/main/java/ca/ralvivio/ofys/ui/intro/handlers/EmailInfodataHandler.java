/*
 * Command handler whose execute does no work and returns null, so its command has no visible
 * effect.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class EmailInfodataHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}
}
