/*
 * Builds the employees branch of a navigation tree as a fixed node. Its children are created anew
 * on each getChildren call: an entry for creating an employee, the session employee when one is
 * set in PersonUiPlugin, and the employee search-results node. It opens no editor, has no context
 * menu or key handling, and reports zero for the pastille count. Equality and hashing rest only on
 * the parent's hash and the class name, so two instances under the same parent count as the same
 * tree node.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements;
import ca.ralvivio.ofys.ui.person.menu.element.NewEmployeeElement;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListEmployee
		implements ITreeElements {

	private ITreeElements parent;

	public ListEmployee(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		// Order is fixed: new-employee entry, then the session employee if any, then the search
		// node; with no session employee the array holds 2 elements, otherwise 3.
		ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
		lstChilds.add(new NewEmployeeElement(this));

		XBaseEmployee sessionEmployee = PersonUiPlugin.getDefault().getSessionEmployee();
		if (sessionEmployee != null) {
			lstChilds.add(new EmployeeElements(this, sessionEmployee));
		}

		lstChilds.add(new ListEmployeeSearched(this));
		return lstChilds.toArray(new ITreeElements[lstChilds.size()]);

	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		// Always true, since getChildren returns at least the two fixed entries.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("EMPLOYES"); //$NON-NLS-1$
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

	public void setParent(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// Hashes the text of the parent's hash, a space and the class name; a parent hash of 42
		// gives "42 " followed by the full class name. The parent must not be null here, or a
		// NullPointerException is thrown.
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		// Two ListEmployee nodes match when their parents' hashes are equal, whether or not the
		// parent objects are the same.
		if (toCompare instanceof ListEmployee && toCompare.hashCode() == hashCode()) {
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

}
