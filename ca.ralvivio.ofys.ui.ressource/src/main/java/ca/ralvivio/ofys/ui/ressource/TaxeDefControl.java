/*
 * Fills the tax definition viewer with the objects held in the parent editor's tax container. That
 * container must be set before showCurrent is called.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TaxeDefControl extends BaseTaxeDefControl {

	public TaxeDefControl(Composite parent, TaxeEditor parentEditor,
			FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}

	@Override
	public void showCurrent() {
		System.out.println("TaxeDefControl.showCurrent");
		updateViewerInput(getParentEditor().getTaxeDef().getObjects());
	}

}
