/* Stand-in for the maker's outside library ca.ralvivio.swt.layout (not published): only what this program calls. */
package ca.ralvivio.swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * One side of a control in a MyFormLayout: either a fraction of the parent's client area
 * (numerator / denominator) or the adjacent side of another control, plus an offset in pixels.
 */
public final class MyFormAttachment {

	public int numerator;
	public int denominator = 100;
	public int offset;
	public Control control;
	/** For a control attachment: SWT.DEFAULT (adjacent side), SWT.TOP/LEFT, SWT.BOTTOM/RIGHT or SWT.CENTER. */
	public int alignment = SWT.DEFAULT;

	public MyFormAttachment(final int numerator) {
		this(numerator, 0);
	}

	public MyFormAttachment(final int numerator, final int offset) {
		this.numerator = numerator;
		this.offset = offset;
	}

	public MyFormAttachment(final Control control) {
		this(control, 0);
	}

	public MyFormAttachment(final Control control, final int offset) {
		this.control = control;
		this.offset = offset;
	}
}
