package ca.ralvivio.ofys.ui.controls.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 *  Provides a set of states for the workbench.
 */
public class State extends AbstractSourceProvider {
	/** This is the name of the source */
	private static final String NAME = "ca.ralvivio.ofys.ui.State";
	/** This is a candidate state is the editor is dirty */
	public static final String CURRENT_EDITOR_IS_DIRTY = "currentEditorIsDirty";

	/*-------------------------------------------------------------------*
	 * Begin of Implementation of  ISourceProvider  interface
	 *-------------------------------------------------------------------*/
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	public String[] getProvidedSourceNames() {
		// This name is also the key put in getCurrentState, so the two must stay identical.
		return new String[] {NAME};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	public Map<String,String> getCurrentState() {
		// Get the state of the active window
		Map<String, String> currentState  = new HashMap<String, String>(1);
		boolean isDirty = false;
		
		// Any missing window, page or editor breaks the chained call, and any exception, including
		// one from isDirty, is read as not dirty.
		try {
			//Get the active editor
			IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			isDirty = part.isDirty();
		} catch (Exception e) {
			// no active editor: not dirty
		}
		// The map always has exactly one entry, keyed by NAME.
		currentState.put(NAME, isDirty ? CURRENT_EDITOR_IS_DIRTY : "");
		return currentState;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 */
	public void dispose() {
	}

	/*-------------------------------------------------------------------*
	 * End of Implementation of  ISourceProvider  interface
	 *-------------------------------------------------------------------*/

}
