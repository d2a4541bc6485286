/*
 * Builds the same caption-plus-control composite as LabeledControl, but bound to a report
 * property. The caption comes from the property's display name and the tooltip from its name. The
 * constructor asks the subclass for the editing control, centres the label on it and stretches the
 * control to the right edge. setProperty swaps in a new property and calls the refresh hook, which
 * subclasses override to reload their control.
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

public abstract class LabeledPropertyControl<T extends IReportProperty<?>> extends Composite {
	protected T property;
	protected Label label;
	protected FormToolkit toolkit;
	protected Control otherControl;

	public LabeledPropertyControl(Composite parent, FormToolkit toolkit, T property) { 
		super(parent, SWT.NONE);
	
		this.toolkit = toolkit;
		this.toolkit.adapt(this);

		this.property = property;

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
		label.setText(property.displayName() + " :");
		label.setToolTipText(property.name());

		// The returned control must not be null, because its layout data is set right below. This
		// call also runs before subclass field initializers have run.
		otherControl = createOtherControls();

		FormData data = new FormData();
		data.top = new FormAttachment(otherControl, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(label);
		data.right = new FormAttachment(100);
		otherControl.setLayoutData(data);
	}

	protected abstract Control createOtherControls();

	public T getProperty() {
		return property;
	}

	/**
	 * refresh runs only when the new property is a different instance. The control's "property"
	 * data entry is written on every call, even when the same object is passed again.
	 */
	public void setProperty(T property) {
		if (this.property != property) {
			this.property = property;

			refresh();
		}

		otherControl.setData("property", property);
	}

	public Control getOtherControl() {
		return otherControl;
	}

	protected void refresh() {
	}
}
