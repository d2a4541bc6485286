/*
 * Supplies a flat tree: the elements of the input collection are the roots, and no element ever
 * has children or a parent.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows a collection of appointments as the top level of a tree; appointments have no children.
 */
public class AppointmentTreeContentProvider implements ITreeContentProvider {

	private static final Object[] NONE = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		// A null or non-collection input shows an empty tree.
		if (inputElement instanceof Collection) {
			// toArray copies the collection when the viewer asks for it, so later changes show
			// only after the viewer refreshes.
			return ((Collection<?>) inputElement).toArray();
		}
		return NONE;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return NONE;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
