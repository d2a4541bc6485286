/*
 * Holds employee search results under the employees branch and turns them into tree children. A
 * double click opens the employee search view and registers this node as its reference control.
 * The view later hands back its selection through callback, which replaces the results and asks
 * DossierPlugin to refresh the tree. The result list is static, so every instance shows the same
 * employees, and clear or addEmployee changes it for all of them. getChildren wraps each stored
 * employee in a new EmployeeElements on each call.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements;
import ca.ralvivio.ofys.ui.person.search.EmployeeSearchView;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListEmployeeSearched
		implements ITreeElements2, IReferenceControl {

	private ITreeElements parent;
	/**
	 * Filled by callback or addEmployee and read by getChildren; insertion order is the display
	 * order.
	 */
	private static ArrayList<XBaseEmployee> lstEmployee = new ArrayList<XBaseEmployee>();
	/**
	 * Holds the array from the last getChildren call; callback sets it to null, but getChildren
	 * builds a new array on every call either way.
	 */
	private ITreeElements[] children;

	public ListEmployeeSearched(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
		// Two stored employees give two children; an empty list gives an empty array while
		// hasChildren still reports true.
		for (int i = 0; i < lstEmployee.size(); i++) {
			lstChilds.add(new EmployeeElements(this, lstEmployee.get(i)));
		}

		children = new ITreeElements[lstChilds.size()];
		lstChilds.toArray(children);
		return children;

	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		// True even before any search, so the node can always be expanded.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("SEARCHEMPLOYEE"); //$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/employee.gif"); //$NON-NLS-1$
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	public void clear() {
		// Empties the list shared by all instances; no tree refresh is requested here, unlike in
		// callback.
		lstEmployee.clear();
	}

	/**
	 * Appends without a duplicate check, so the same employee added twice appears twice.
	 */
	public void addEmployee(XBaseEmployee employee) {
		lstEmployee.add(employee);
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		if (toCompare instanceof ListEmployeeSearched && toCompare.hashCode() == hashCode()) {
			ret = true;
		}

		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {

	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public void callback(Object obj) {
		if (obj instanceof Object[]) {
			// Only an Object[] replaces the results; any other value is ignored. Each item is a
			// SearchItem; those whose data is not an XBaseEmployee are dropped silently.
			lstEmployee.clear();
			Object[] items = (Object[]) obj;
			for (Object item : items) {
				if (((SearchItem) item).getData() instanceof XBaseEmployee) {
					lstEmployee.add((XBaseEmployee) ((SearchItem) item).getData());
				}
			}

			// With the cache cleared, the refresh that follows builds children from the new result
			// list.
			children = null;
			DossierPlugin.getDefault().refreshTree(this);
		}
	}

	@Override
	public void doDoubleClick() {
		// The view is cast to EmployeeSearchView; registering this node is what later routes the
		// view's selection into callback.
		EmployeeSearchView view = (EmployeeSearchView) BaseSearchView.openView(EmployeeSearchView.class);
		view.setContainerReferenceControl(this);
	}

	@Override
	public void doSelect() {

	}

}
