/*
 * Shows the data lines of the tax definition currently selected in the parent editor, or clears
 * the viewer with null when none is selected.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TaxeDefDataControl extends BaseTaxeDefDataControl {

	public TaxeDefDataControl(Composite parent, TaxeEditor parentEditor,
			FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}

	@Override
	public void showCurrent() {
		if (getParentEditor().currentTaxeDef != null)
		{
			System.out.println("TaxeDefDataControl.showCurrent");
			updateViewerInput(getParentEditor().getCurrentTaxeDef().getLstTaxeDefData());
		}
		else
		{
			updateViewerInput(null);
		}
	}

}
