/*
 * Declares a factory that creates an SWT control for a BaseEditor, inside a parent, from a
 * configuration element.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IControlFactory {

	Control newControl(BaseEditor editor, Composite parent, IConfigurationElement newElement);

}
