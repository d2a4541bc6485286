/*
 * Concrete employee fields that read the employee from the owning EmployeeMultiEditor and refresh
 * the widgets from it. When there is no employee, the fields are cleared and disabled.
 */
package ca.ralvivio.ofys.ui.person.employee;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EmployeeControl extends BaseEmployeeControl {

	public EmployeeControl(Composite parent, FormToolkit toolkit, EmployeeMultiEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}
	
	@Override
	public void showCurrentEmployee() {
		XEmployee employee = getEmployee ();
		if ( employee == null ) {
			txtNumber.setText(null);
			cmbEmployeeType.selectNone();
			txtNumber.setEnabled(false);
			cmbEmployeeType.setEnabled(false);
		} else {
			txtNumber.setEnabled(true);
			cmbEmployeeType.setEnabled(true);
		
			txtNumber.setText(getEmployee ().getNumber());
			cmbEmployeeType.select(getEmployee().getEmployeeType());
		}
	}

	/**
	 * Called by BaseEmployeeEditor whenever the employee section is expanded or collapsed.
	 */
	public void setFirstFocus() {
		txtNumber.setFocus() ;
	}

	@Override
	public XEmployee getEmployee() {
		return getParentEditor().getEmployee() ;
	}
}
