/*
 * Command handler that runs the open-billing action in the active workbench window. Any failure is
 * rethrown as an ExecutionException.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenBillingActionHandler extends MyAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			OpenBillingAction action = new OpenBillingAction(); 
			action.init(this.getOrOpenActiveWorkbenchWindow(event));

			// A null action is passed; run takes the patient from the person plugin, not from this
			// argument.
			action.run(null);
		} catch (Exception e) {
			throw new ExecutionException("Failed to run OpenMostRecentEncounterAction", e);
		}
		
		return null;
	}

}
