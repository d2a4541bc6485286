/*
 * Picture control for a person; the constructor only calls createMyControl with the given parent
 * and toolkit, which as inherited adds no widgets.
 */
package ca.ralvivio.ofys.ui.person.picture;

import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PictureControl extends BasePictureControl {
	public PictureControl(Composite parent, FormToolkit toolkit, XPerson currentPerson) {
		this.createMyControl(parent, toolkit);
	}
}
