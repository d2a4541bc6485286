/*
 * Maps an editor input to the id of the editor that should open it.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.ui.IEditorInput;

public interface IEditorInputMappingDelegate {

	String getEditorId(IEditorInput input);

}
