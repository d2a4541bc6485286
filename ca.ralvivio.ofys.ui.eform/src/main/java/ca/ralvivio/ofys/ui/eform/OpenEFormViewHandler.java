/*
 * Command handler that opens and activates the EForm view, wrapping any failure in an
 * ExecutionException named after this class.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;

public class OpenEFormViewHandler extends MyAbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		try {
			BaseView.openView(EFormView.class, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (Exception e) {
			throw new ExecutionException("Failed to run " + OpenEFormViewHandler.class.getSimpleName(), e);
		}
		
		// The command returns no result value.
		return null;
	}

}
