/*
 * Leaf tree node wrapping one employee and supplying its label, tooltip, icon, decorators and the
 * editor to open. An employee with no id is treated as not yet saved: it is labelled as a new
 * employee and gets an "add" decorator. An id of -1 sends the node to the employee search view
 * instead of the employee editor. The editor input is handed out only when the session holds the
 * EDIT_EMPLOYEE right.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class EmployeeElements implements ITreeElements {
    private ITreeElements parent;

    private XBaseEmployee employee;

    public EmployeeElements(final ITreeElements parent, final XBaseEmployee employee) {
        this.parent = parent;
        this.employee = employee;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    @Override
    public Object[] getChildren() {
        return null;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
     */
    @Override
    public Object getParent() {
        return this.parent;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
     */
    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    @Override
    public String getText() {
        String text = ""; //$NON-NLS-1$
        // A null id gives the localized "new employee" label; otherwise the employee's own
        // toString is shown.
        if (this.employee.getId() == null) {
            text = Messages.getString("NOUVEL_EMPLOYE", new String[] {}); //$NON-NLS-1$
        } else {
            text = this.employee.toString();
        }
        return text;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
     */
    @Override
    public String getTooltipText() {
        // The tooltip always mirrors the label.
        return getText();
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/employee.gif"); //$NON-NLS-1$
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    @Override
    public String getEditorClass() {
        String editor = "ca.ralvivio.ofys.ui.person.employee.EmployeeMultiEditor"; //$NON-NLS-1$
        // Only an id of exactly -1 switches to the search view string with its "VIEW:" prefix; a
        // null id or any other value keeps the multi editor.
        if (employee.getId() != null && employee.getId().intValue() == -1) {
            editor = "VIEW:ca.ralvivio.ofys.ui.person.search.EmployeeSearchView"; //$NON-NLS-1$
        }
        return editor;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
     */
    @Override
    public IEditorInput getEditorInput() {
        // Without the right, no input is returned. NewEmployeeElement overrides this method and
        // skips the check.
        if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_EMPLOYEE)) {
            return new EditorInput(employee);
        } else {
            return null;
        }
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
     */
    @Override
    public XImageDecorator getDecorators() {
        // An unsaved employee always gets the fixed add decorator; a saved one uses the decorators
        // the employee object supplies.
        if (this.employee.getId() == null) {
            return new XImageDecorator(null, null, null, "ajouter_decorator.gif"); //$NON-NLS-1$
        }
        return this.employee.getDecorators();
    }

    /**
     * @return the employee
     */
    public XBaseEmployee getEmployee() {
        return this.employee;
    }

    @Override
    public void showContextMenu(final Control control) {

    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes the employee, the parent and the class name using multiplier 31. With a null
        // employee and a null parent, the result goes 1, 31, 961, then 29791 plus the class name's
        // hash. The class name keeps a subclass wrapping the same data apart.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.employee == null) ? 0 : this.employee.hashCode());
        result = prime * result + ((this.parent == null) ? 0 : this.parent.hashCode());
        result = prime * result + this.getClass().getName().hashCode();
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any non-null object with the same hashCode counts as equal, whatever its class, so two
        // nodes for the same employee under the same parent match.
        if (this.hashCode() == obj.hashCode()) {
            return true;
        }
        return false;
    }

    @Override
    public void doKeyListener(final Control control, final KeyEvent ke) {

    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildrenNumberForPastille()
     */
    @Override
    public int getChildrenNumberForPastille() {
        // A leaf has no children to count, so no badge number is shown.
        return 0;
    }
}
