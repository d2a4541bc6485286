/*
 * Smaller editor contract covering edit-mode checks, dirty state, editor input and switch-table
 * registration.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.ui.IEditorInput;

public interface IBaseEditor2 {

	boolean mustEditDataObject();

	boolean getLastKnowDirtyStatus();

	void checkDirty();

	IEditorInput getEditorInput();

	void registerSwitchTable(ISwitchTable switchTable);

}
