/*
 * Builds the shared SWT form fragment for an employee's number and type: a masked text field and a
 * read-only combo of every XEmployeeType value, each under its label and laid out with a
 * FormLayout. Edits go straight into the XEmployee returned by the abstract getEmployee().
 * Subclasses supply that method and showCurrentEmployee(), which pushes employee values back into
 * the widgets. The owning EmployeeMultiEditor is stored before the widgets are built because the
 * listeners are created with it.
 */
package ca.ralvivio.ofys.ui.person.employee;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.MaskedText;
import ca.ralvivio.ofys.ui.controls.form.FormLabel;
import ca.ralvivio.ofys.ui.controls.form.FormMaskedText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseEmployeeControl extends Composite {
	public static final int STANDARD_TEXT_LIMIT = 100;
	
	protected FormLabel lblNumber;
	public FormMaskedText txtNumber;
	
	protected FormLabel lblEmployeeType;
	protected MyCombo<XEmployeeType> cmbEmployeeType;
	
    public boolean employeeDirty;
    private EmployeeMultiEditor parentEditor;
	    
	/**
	 * @wbp.parser.constructor
	 */
	public BaseEmployeeControl(Composite parent, FormToolkit toolkit, EmployeeMultiEditor parentEditor) {
		super(parent, SWT.NONE);
		// This assignment must come before createMyControl, because both EditorModifyListener
		// instances are constructed with getParentEditor() and would otherwise receive null.
		this.parentEditor = parentEditor;
		createMyControl(this, toolkit);
	}
	
	public void createMyControl(Composite parent, FormToolkit toolkit) {
		
		FormLayout parentLayout = new FormLayout();
		parentLayout.marginBottom = 5;
		parentLayout.marginHeight = 5;
		parentLayout.spacing = 5;
		parent.setLayout(parentLayout);

		lblNumber = new FormLabel(parent, Messages.getString("NUMERO_EMPLOYE"), SWT.NONE, toolkit);
		txtNumber = new FormMaskedText(parent, toolkit, MaskedText.toLength('!', 10),
				MaskedText.VALID_NOT_FIELD_EMPTY | MaskedText.VALID_WITH_COLOR, 1 );


		lblEmployeeType = new FormLabel(parent, Messages.getString("TYPE_EMPLOYE"), SWT.NONE, toolkit);
		cmbEmployeeType = new MyCombo<XEmployeeType>(parent, SWT.READ_ONLY, toolkit);
		cmbEmployeeType.setItems(XEmployeeType.values());

		// Each text change is copied into the employee through setNumber. The employee is looked
		// up when the event fires, not when the listener is made, so it follows whatever
		// getEmployee() returns at that moment.
		txtNumber.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getEmployee().setNumber(txtNumber.getText());
            }
        });
        
        // The combo reports a choice through SWT.Selection, and the chosen XEmployeeType is
        // written into the current employee the same way.
        cmbEmployeeType.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getEmployee().setEmployeeType(cmbEmployeeType.getSelection()) ;
            }
        });
		

		FormData data;
		data = new FormData ();
		data.top = new FormAttachment (0);
		data.left = new FormAttachment (0);
		lblNumber.setLayoutData(data);
		
		// Attaching the top to lblEmployeeType puts the field just below that label's bottom edge.
		// Both labels sit at the top, so the number field and the combo share the second row. This
		// field spans 0% to 16% of the width.
		data = new FormData ();
		data.top = new FormAttachment (lblEmployeeType);
		data.left = new FormAttachment (0);
		data.right = new FormAttachment (16);
		txtNumber.setLayoutData(data);


		data = new FormData ();
		data.top = new FormAttachment (0);
		data.left = new FormAttachment (22);
		lblEmployeeType.setLayoutData(data);
		
		// The combo spans 22% to 56% of the width and starts at the same 22% offset as its label.
		data = new FormData ();
		data.top = new FormAttachment (lblEmployeeType);
		data.left = new FormAttachment (22);
		data.right = new FormAttachment (56);
		cmbEmployeeType.setLayoutData(data);

		// Gives this composite the toolkit's form look.
		toolkit.adapt(this);
	}
	
	public abstract XEmployee getEmployee ();
	public abstract void showCurrentEmployee();

    public EmployeeMultiEditor getParentEditor() {
        return parentEditor;
    }
}
