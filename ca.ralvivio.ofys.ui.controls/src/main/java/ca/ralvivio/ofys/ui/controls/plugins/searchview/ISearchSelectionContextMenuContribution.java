/*
 * Contract for adding context-menu entries to a control, given the current selection.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public interface ISearchSelectionContextMenuContribution {
	
	public void contributeContextMenuTo(ISelection selection, Control control);

}
