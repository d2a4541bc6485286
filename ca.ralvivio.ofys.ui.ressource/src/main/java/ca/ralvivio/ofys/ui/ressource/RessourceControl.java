/*
 * Shows the editor's current resource in the inherited fields: French and English names, code,
 * active flag and the payment-responsibility buttons. With no resource, each field is emptied and
 * disabled and each button unchecked.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RessourceControl extends BaseRessourceControl {

	public RessourceControl(Composite parent, RessourceEditor parentEditor, FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}

	public void showCurrentRessource() {
		XRessource r = getParentEditor().getRessource();
		if (r == null) {
			txtNameFr.setText(null);
			txtNameFr.setEnabled(false);
			txtNameEn.setText(null);
			txtNameEn.setEnabled(false);
			txtCode.setText(null);
			txtCode.setEnabled(false);
			btnIsActive.setEnabled(false);
			for (MyButton b : btnResponsablePmt) {
				b.setEnabled(false);
				b.setSelection(false);
			}
		} else {
			txtNameFr.setEnabled(true);
			txtNameEn.setEnabled(true);
			txtCode.setEnabled(true);
			btnIsActive.setEnabled(true);
			txtNameFr.setText(r.getNameFr());
			txtNameEn.setText(r.getNameEn());
			txtCode.setText(r.getCode());
			btnIsActive.setSelection(r.isActive());
			for (MyButton b : btnResponsablePmt) {
				b.setEnabled(true);
				// A button is checked when its data value is in the resource's responsablePmt
				// collection.
				b.setSelection(r.getResponsablePmt().contains(b.getData()));
			}
		}
	}

	/**
	 * Puts the cursor in the French name field first.
	 */
	public void setFirstFocus() {
		txtNameFr.getControl().setFocus();
	}

}
