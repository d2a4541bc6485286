/*
 * Fills the resource definition viewer from the resource the editor last handed in, and allows new
 * items to be added only while a resource is set.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RessourceDefControl extends BaseRessourceDefControl {

	public RessourceDefControl(Composite parent, RessourceEditor parentEditor,
			FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);
	}
	
	public void showCurrentRessourceDef()
	{
		btnAddItem.setEnabled(ressource != null);
		
		if (ressource != null)
		{
			updateViewerInput(ressource.getRessourceDef());
		}
		else
		{
			updateViewerInput(null);
		}
	}

}
