/*
 * Content adapter for a proposal popup on a control with no text: the content is always empty,
 * writes and cursor moves do nothing, and the insertion area is the whole control.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Content adapter for a control that holds no text of its own, such as a button opening a list of
 * proposals: its content is empty, nothing is written into it, and proposals open under it.
 */
public class ControlContentAdapter implements IControlContentAdapter {

	@Override
	public String getControlContents(Control control) {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void setControlContents(Control control, String contents, int cursorPosition) {
	}

	@Override
	public void insertControlContents(Control control, String contents, int cursorPosition) {
	}

	@Override
	public int getCursorPosition(Control control) {
		// Always 0, which fits the empty content.
		return 0;
	}

	@Override
	public Rectangle getInsertionBounds(Control control) {
		Rectangle bounds = control.getBounds();
		// These bounds are relative to the control and start at 0,0, covering the whole control,
		// so JFace places the popup below its full height.
		return new Rectangle(0, 0, bounds.width, bounds.height);
	}

	@Override
	public void setCursorPosition(Control control, int index) {
	}
}
