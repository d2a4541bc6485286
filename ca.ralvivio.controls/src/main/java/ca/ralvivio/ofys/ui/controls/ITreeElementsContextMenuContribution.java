/*
 * Declares a contributor that adds context-menu entries for a tree element to a given control.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

public interface ITreeElementsContextMenuContribution {

	public abstract void contributeContextMenuTo(
			ITreeElements elements, Control treeViewer);
}
