/*
 * Builds a composite that shows a right-aligned caption ending in " :" beside one other control.
 * It uses a FormLayout with no margins and 5 pixels between attached controls. The constructor
 * creates the label, pins it to the top-left corner, then calls createOtherControl. That method
 * creates the second control and can hand it to setOtherControlSimpleLayoutData to place the two
 * side by side.
 */
package ca.ralvivio.ofys.ui.controls.report2.properties;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class LabeledControl<T extends IReportProperty<?>> extends Composite {
	protected Label label;
	protected FormToolkit toolkit;

	public LabeledControl(Composite parent, FormToolkit toolkit, String labelText) { 
		super(parent, SWT.NONE);
	
		this.toolkit = toolkit;
		this.toolkit.adapt(this);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.spacing = 5;
		
		this.setLayout(layout);

		label = new FontAwareLabel(this, SWT.RIGHT);
		label.setBackground(toolkit.getColors().getBackground());
		label.setText(labelText + " :");


		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		label.setLayoutData(data);

		// This runs inside the superclass constructor, so subclass field initializers have not yet
		// run when the override executes.
		createOtherControl();
	}

	protected abstract void createOtherControl();

	/**
	 * Centres the label vertically on the given control and stretches that control from the
	 * label's right edge to the right border. It returns the control's FormData so the caller can
	 * add more attachments.
	 */
	protected FormData setOtherControlSimpleLayoutData(Control otherControl) {

		FormData data = new FormData();
		data.top = new FormAttachment(otherControl, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(label);
		data.right = new FormAttachment(100);
		otherControl.setLayoutData(data);
		
		return data;
	}

}
