/*
 * Sector control whose showCurrent loads the parent editor's sector objects into the base
 * control's viewer.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SecteurControl extends BaseSecteurControl {

	public SecteurControl(Composite parent, SecteurEditor editor, FormToolkit toolkit) {
		super(parent, editor, toolkit);
	}

	@Override
	public void showCurrent() {
		updateViewerInput(getParentEditor().getSecteurs().getObjects());
	}
}
