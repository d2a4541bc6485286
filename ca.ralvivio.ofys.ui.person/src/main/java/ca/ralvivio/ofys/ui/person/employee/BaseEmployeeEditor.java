/*
 * Extends the person editor with a collapsible employee section. createSubControl first hands a
 * fixed role list to the inherited user control, then hosts an EmployeeControl in a twistie
 * section stretched across the top of the parent. The parent multi-editor must be an
 * EmployeeMultiEditor, or the cast in createSubControl throws ClassCastException.
 */
package ca.ralvivio.ofys.ui.person.employee;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.person.BasePersonEditor;

import java.util.Arrays;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseEmployeeEditor extends BasePersonEditor {

	protected EmployeeControl employee;

	protected Section sectionEmployee;
	
	
    public BaseEmployeeEditor(BaseMultiEditor parentEditor) {
    	super(parentEditor);
    }

	protected abstract XEmployee getEmployee ();
				
	@Override
	protected void createSubControlEx(Composite subCompositeEx) {
	}

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	@Override
	public void createSubControl(Composite parent) {
		parent.setLayout(new FormLayout());
	
		// Only these five roles are passed to the inherited user control's setTblRoles.
		userControl.setTblRoles(Arrays.asList (new XUserRole[] {
				XUserRole.USER_MANAGEMENT,
				XUserRole.ADMIN,
				XUserRole.SECRETARY,
				XUserRole.MEDICAL_SECRETARY,
				XUserRole.BILLING}));

		// The section is created already expanded, so the employee fields show without a click.
		sectionEmployee = toolkit.createSection(parent, Section.TWISTIE | Section.EXPANDED);
		toolkit.createCompositeSeparator(sectionEmployee);
		sectionEmployee.setText(Messages.getString ("EMPLOYE"));

		employee = new EmployeeControl(sectionEmployee, toolkit, (EmployeeMultiEditor) getParentEditor());
		sectionEmployee.setClient(employee);
		
		// Both expanding and collapsing fire expansionStateChanged, so focus moves to the employee
		// number field on every toggle.
		sectionEmployee.addExpansionListener(new IExpansionListener() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				employee.setFirstFocus () ;
			}
			@Override
			public void expansionStateChanging(ExpansionEvent e) {
			}
		});
		
		
	
		FormData data;

		// The section is pinned to the top-left, with its right edge at 100%, so it takes the full
		// width of the parent.
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		sectionEmployee.setLayoutData(data);
	}
}
