/*
 * Base for picture controls; createMyControl builds nothing here and is the hook subclasses can
 * override.
 */
package ca.ralvivio.ofys.ui.person.picture;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BasePictureControl {
	public void createMyControl(Composite parent, FormToolkit toolkit) {
	}
}
