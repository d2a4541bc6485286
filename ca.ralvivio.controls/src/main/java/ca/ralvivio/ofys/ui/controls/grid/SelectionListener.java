/*
 * Callback with no arguments that Selection.fireSelectionChanged calls on each registered
 * listener.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface SelectionListener {

	public void selectionChanged();
}
