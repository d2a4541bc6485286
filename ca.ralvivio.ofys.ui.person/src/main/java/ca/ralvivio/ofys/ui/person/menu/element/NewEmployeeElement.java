/*
 * Tree entry for creating an employee. It wraps a blank employee and hands out clones of it, so
 * what an editor fills in never reaches the template. Its editor input is built without the
 * EDIT_EMPLOYEE check of its parent class.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import org.eclipse.ui.IEditorInput;

public class NewEmployeeElement extends EmployeeElements {

    public NewEmployeeElement(final ITreeElements parent) {
        super(parent, new XBaseEmployee());
    }

    /**
     * @see ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements#getEditorInput()
     */
    @Override
    public IEditorInput getEditorInput() {
        return new EditorInput(getEmployee());
    }

    /**
     * @see ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements#getEmployee()
     */
    @Override
    public XBaseEmployee getEmployee() {
        return super.getEmployee().clone();
    }
}
