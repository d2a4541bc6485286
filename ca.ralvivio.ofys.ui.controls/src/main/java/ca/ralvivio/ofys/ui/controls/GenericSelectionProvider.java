/*
 * Selection provider that holds one selection and notifies selection listeners when it changes.
 * Listeners are kept in a generic listener manager, and setSelection sends the event through the
 * manager's proxy listener before storing the new value.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.mb.listeners.GenListenerManager;

public class GenericSelectionProvider implements ISelectionProvider {

	private GenListenerManager<ISelectionChangedListener> manager = new GenListenerManager<ISelectionChangedListener>(ISelectionChangedListener.class);

	private ISelection selection;

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.manager.addListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.manager.removeListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return this.selection;
	}

	@Override
	public void setSelection(ISelection selection) {
		// Compares by reference, so a distinct but equal selection object still fires an event,
		// while setting the same object again fires none.
		if (this.selection != selection) {
			ISelectionChangedListener listener = this.manager.getProxy();
			listener.selectionChanged(new SelectionChangedEvent(this, selection));
		}
		this.selection = selection;
	}

}
