/*
 * Builds a labelled three-state yes/no chooser. Its combo offers null, true and false, shown as an
 * empty entry and the localized yes and no messages. getChoice and setChoice pass straight through
 * to the combo, so null means that nothing is chosen.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BooleanChoiceControl extends Composite implements IControl {
	private MyLabel label;
	private MyCombo<Boolean> combo;

	public BooleanChoiceControl(Composite parent, int style, String label, FormToolkit ft) {
		super(parent, style);
		this.label = new MyLabel(this, label, SWT.NONE, ft);
		this.combo = new MyCombo<>(this, style, ft);
		EasyLabelProvider<Boolean> rp = new EasyLabelProvider<>();
		// Registering null gives the first item an empty string as its text.
		rp.add(null, "");
		rp.add(true, Messages.getString("OUI")); //$NON-NLS-1$
		rp.add(false, Messages.getString("NON")); //$NON-NLS-1$
		this.combo.setLabelProvider(rp);
		this.combo.setItems(new Boolean[] { null, true, false });
		FormLayout fl = new FormLayout();
		this.setLayout(fl);
		FormData fData = new FormData();
		// The label's top is attached with SWT.CENTER to the combo, so the label is centred
		// vertically against the combo instead of sitting at its top edge.
		fData.top = new FormAttachment(combo.getControl(), 0, SWT.CENTER);
		fData.left = new FormAttachment(0);
		fData.bottom = new FormAttachment(100);
		this.label.setLayoutData(fData);
		fData = new FormData();
		fData.top = new FormAttachment(0);
		// The combo starts 5 pixels right of the label and stretches from the top to the bottom of
		// this composite.
		fData.left = new FormAttachment(this.label.getControl(), 5);
		fData.bottom = new FormAttachment(100);
		this.combo.setLayoutData(fData);
		// Applies the toolkit's styling to this composite itself; the label and combo receive the
		// toolkit through their own constructors.
		ft.adapt(this);
	}
	
	public Boolean getChoice() {
		return combo.getSelection();
	}
	
	public void setChoice(Boolean v) {
		combo.select(v);
	}
	
	@Override
	public Control getControl() {
		return this;
	}
}
