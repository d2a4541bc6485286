/*
 * Flat tree content: a Collection or array input gives the root elements, and no element has a
 * parent or children.
 */
package ca.ralvivio.ofys.ui.eform;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the e-form tree of EformManageDialog: the input is the list of forms, shown flat
 * (a form has no children).
 */
public class EformTreeContentProvider implements ITreeContentProvider {

	/**
	 * One empty array is shared by every call, since a zero-length array cannot be written.
	 */
	private static final Object[] NONE = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			// A fresh array is made on each call; an array input below is returned as is, not
			// copied.
			return ((Collection<?>) inputElement).toArray();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		// Any other input, null included, shows an empty tree.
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
