/*
 * Viewer filter that hides eforms of CRDS or CNESST type and keeps every other one.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FilterCrdsAndCnesstOff extends ViewerFilter {
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Every element must be an XBaseEform; any other element makes this cast throw.
		XBaseEform form = (XBaseEform) element;
		if (XEformType.CRDS != form.getType() && XEformType.CNESST != form.getType()) {
			return true;
		}
		return false;
	}

}
