/*
 * Declares an object that exposes its underlying SWT control.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

public interface IControl {

	
	public Control getControl();
	
}
