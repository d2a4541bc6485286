/*
 * Holds one current JFace selection and tells registered listeners about changes through a
 * GenListenerManager proxy; setSelection is the only method that notifies them.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.mb.listeners.GenListenerManager;

public class GenericSelectionProvider implements ISelectionProvider {

	private final GenListenerManager<ISelectionChangedListener> manager =
		new GenListenerManager<ISelectionChangedListener>(ISelectionChangedListener.class);
	private ISelection selection;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		manager.addListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		manager.removeListener(listener);
	}

	public ISelection getSelection() {
		return this.selection;
	}

	public void setSelection(ISelection selection) {
		// The comparison is by reference, so setting the same instance again sends nothing, while
		// an equal but distinct selection still fires an event.
		if (this.selection != selection) {
			manager.getProxy().selectionChanged(new SelectionChangedEvent(this, selection));
		}
		// The field is assigned after notifying, so a listener that calls getSelection during the
		// event still sees the old selection.
		this.selection = selection;
	}

}
