package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;

/**
 * This is a contract for the various things that do rv
 * 
 * 
 */
public interface IRVControl {

	Canvas getRvCanvas();
	public boolean isDisposed();
	/**
	 * The selection is an SWT Point holding two ints, not a JFace ISelection.
	 */
	public Point getSelection();
	public void setSelection(Point sel);
	public void reload();
	public Object getAppointmentToAssign();
	public boolean checkForFutureAndOtherAppointments();

}
