/*
 * Adapts a plain SWT control to IControl by returning it and forwarding setEnabled to it.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

public class IControlWrapper implements IControl {

	private Control control;

	public IControlWrapper(Control control) {
		this.control = control;
	}

	@Override
	public Control getControl() {
		return this.control;
	}

	@Override
	public void setEnabled(boolean v) {
		this.control.setEnabled(v);
	}

}
