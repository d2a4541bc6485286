/*
 * Viewer filter that shows a row only when its getIsDeleted returns Boolean.FALSE, so true and
 * null both hide it. Every element must implement IEditableDataObjectDeleted, or the cast throws.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.data.middle.dataobjects.service.IEditableDataObjectDeleted;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HideDeletedItems extends ViewerFilter {



	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		
		IEditableDataObjectDeleted deletable = (IEditableDataObjectDeleted) element;
		
		return Boolean.FALSE.equals(deletable.getIsDeleted());
	}

}
