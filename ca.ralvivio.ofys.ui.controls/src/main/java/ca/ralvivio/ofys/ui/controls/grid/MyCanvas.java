/*
 * Canvas whose preferred size follows a 0.75 height-to-width ratio when only one dimension is
 * hinted. With both hints it returns the hints; with neither it returns the default size.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class MyCanvas extends Canvas {

	public MyCanvas(final Composite parent, final int style) {
		super(parent, style);
	}
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		double proportion = 0.75;
		Point size = new Point(wHint, hHint);
		if (wHint == -1 && hHint == -1) {
			size = super.computeSize(wHint, hHint, changed);
		} else if (wHint == -1) {
			// Example: hHint 100 gives height 99, since 100 % 0.75 is 0.25, and width 133.
			size.y = (int) (hHint - (hHint % proportion));
			size.x = (int) (hHint / proportion);
		} else if (hHint == -1) {
			size.x = (int) (wHint - (wHint % proportion));
			size.y = (int) (wHint * proportion);
		}
		return size;
	}

}
