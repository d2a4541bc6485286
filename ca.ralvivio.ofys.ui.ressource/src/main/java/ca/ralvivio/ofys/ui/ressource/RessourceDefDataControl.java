/*
 * Shows the data entries of the currently selected resource definition in the viewer, and clears
 * the viewer by passing null when no definition is selected.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RessourceDefDataControl extends BaseRessourceDefDataControl {

	public RessourceDefDataControl(Composite parent,
			RessourceEditor parentEditor, FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}

	@Override
	public void showCurrent() {
		if (ressourceDef != null)
		{
			updateViewerInput(ressourceDef.getRessourceDefData());
		}
		else
		{
			updateViewerInput(null);
		}
	}

}
