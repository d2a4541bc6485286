/*
 * Provides the general page of the employee multi-editor, where the editor input's complete data
 * object serves as both the employee and the person. showDataObjectOverride enables or disables
 * every section and control depending on whether a person exists and feeds them their lists. It
 * then asks each control to redisplay its data.
 */
package ca.ralvivio.ofys.ui.person.employee;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;

public class EmployeeEditor extends BaseEmployeeEditor {

    public EmployeeEditor(BaseMultiEditor parentEditor) {
    	super(parentEditor);
    }

    @Override
    protected void createSubControlEx(Composite subCompositeEx) {
    }
    
	@Override
	protected XEmployee getEmployee () {
		return (XEmployee) ((EditorInput) getEditorInput()).getCompleteDataObject();
	}    

	@Override
	protected XPerson getPerson() {
		return getEmployee();
	}

	public void load() {
		// Expands the employee section only when the session user's advanced-user preference
		// equals 1; any other value leaves the section as it is.
		if (Application.get().getGlobalInstances().getSession().getUser().getUserPreferences().getIsAdvancedUser().intValue() == 1) {
			sectionEmployee.setExpanded(true);
		}
	}

	public void showDataObjectOverride() {
		// With no person, the list controls get EditableDataObjectList.EMPTY_LIST instead of lists
		// read from a person.
		if (getPerson() == null) {
			sectionPerson.setEnabled(false);
			sectionEmployee.setEnabled(false);
			sectionUser.setEnabled(false);

			addressControl.setEnabled(false);
			contactControl.setEnabled(false);
			personControl.setEnabled(false);

			userControl.setEnabled(false);
			employee.setEnabled(false);

			addressControl.setStatusList(EditableDataObjectList.EMPTY_LIST);
			contactControl.setStatusList(EditableDataObjectList.EMPTY_LIST);
			siteControl.setStatusList(EditableDataObjectList.EMPTY_LIST);
		} else {
			sectionPerson.setEnabled(true);
			sectionEmployee.setEnabled(true);
			sectionUser.setEnabled(true);
			addressControl.setEnabled(true);
			contactControl.setEnabled(true);
			personControl.setEnabled(true);
			userControl.setEnabled(true);
			employee.setEnabled(true);

			// Addresses and contact details are sorted with XPerson.compImportance, so their
			// controls receive them in that order. The site list is passed unsorted.
			Collections.sort(getPerson().getLstAddress(), XPerson.compImportance);
			Collections.sort(getPerson().getLstContactInformation(), XPerson.compImportance);

			addressControl.setStatusList(getPerson().getLstAddress());
			contactControl.setStatusList(getPerson().getLstContactInformation());
			siteControl.setStatusList(getPerson().getLstSites());
		}

		personControl.showCurrentPerson();
		// This runs after either branch: the user section is hidden unless the current session
		// holds XRight.EDIT_USER.
		boolean showSectionUser = Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER);
		sectionUser.setVisible(showSectionUser ) ;
		userControl.showCurrentUser();

		employee.showCurrentEmployee();
	}


}
