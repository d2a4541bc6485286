/*
 * Command handler that raises the shared font size increment by one, for example from 2 to 3, with
 * no upper bound applied here.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class IncreaseFontSizeHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ResourceGetter.setFontSizeIncrement(ResourceGetter.getFontSizeIncrement() + 1);
		return null;
	}
}
