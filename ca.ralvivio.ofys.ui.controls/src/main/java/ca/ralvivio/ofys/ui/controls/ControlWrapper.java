/*
 * Adapts a plain SWT Control to IControl by returning it unchanged and forwarding enabled-state
 * changes straight to it.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

public class ControlWrapper implements IControl {
    private Control control;

    public ControlWrapper(Control control) {
        super();
        this.control = control;
    }

    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public void setEnabled(boolean v) {
        control.setEnabled(v);
    }
}
