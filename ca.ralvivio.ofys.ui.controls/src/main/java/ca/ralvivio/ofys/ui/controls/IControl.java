/*
 * Something that exposes one SWT control and can enable or disable it.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

public interface IControl {

	Control getControl();

	void setEnabled(boolean v);

}
