/* Stand-in for the maker's outside library ca.ralvivio.swt.layout (not published): only what this program calls. */
package ca.ralvivio.swt.layout;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Places children by the attachments of their MyFormData. A side attached to another control lies
 * next to that control, spacing pixels away. With excludeInvisibleChildren, a hidden child takes no
 * room: it is not placed, and a side attached to it follows the hidden child's own attachment on
 * that side, so the controls around it close up. A side without attachment follows from the
 * opposite side and the preferred size; a child without any attachment sits at the top left.
 */
public final class MyFormLayout extends Layout {

	public int marginWidth;
	public int marginHeight;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int spacing;
	public boolean excludeInvisibleChildren;

	/** Edges of one child: [left, right] or [top, bottom], null while unknown. */
	private static final class Solver {
		final boolean horizontal;
		final int start;
		final int extent;
		final Map<Control, int[]> edges = new HashMap<Control, int[]>();
		final Map<Control, Boolean> busy = new HashMap<Control, Boolean>();
		final Map<Control, Integer> widths;
		final MyFormLayout layout;

		Solver(final MyFormLayout layout, final boolean horizontal, final int start, final int extent,
				final Map<Control, Integer> widths) {
			this.layout = layout;
			this.horizontal = horizontal;
			this.start = start;
			this.extent = extent;
			this.widths = widths;
		}

		int[] edges(final Control control) {
			int[] result = this.edges.get(control);
			if (result != null) {
				return result;
			}
			if (Boolean.TRUE.equals(this.busy.get(control))) {
				// attachments in a circle: break it at this control
				return new int[] { this.start, this.start };
			}
			this.busy.put(control, Boolean.TRUE);
			final MyFormData data = data(control);
			final MyFormAttachment first = this.horizontal ? data.left : data.top;
			final MyFormAttachment second = this.horizontal ? data.right : data.bottom;
			final int preferred = preferred(control, data);
			int a;
			int b;
			if (first != null) {
				a = position(first, true);
				b = second != null ? position(second, false) : a + preferred;
			} else if (second != null) {
				b = position(second, false);
				a = b - preferred;
			} else {
				a = this.start;
				b = a + preferred;
			}
			result = new int[] { a, Math.max(a, b) };
			this.busy.remove(control);
			this.edges.put(control, result);
			return result;
		}

		private int preferred(final Control control, final MyFormData data) {
			if (this.horizontal) {
				return data.width != SWT.DEFAULT ? data.width : control.computeSize(SWT.DEFAULT, data.height).x;
			}
			if (data.height != SWT.DEFAULT) {
				return data.height;
			}
			final Integer width = this.widths == null ? null : this.widths.get(control);
			return control.computeSize(width == null ? data.width : width.intValue(), SWT.DEFAULT).y;
		}

		/** Where an attachment puts a side; leading is true for left/top sides. */
		private int position(final MyFormAttachment attachment, final boolean leading) {
			final Control other = attachment.control;
			if (other == null) {
				return this.start + this.extent * attachment.numerator / attachment.denominator + attachment.offset;
			}
			if (this.layout.excludeInvisibleChildren && !other.getVisible()) {
				// the hidden control stands where its own attachment on this side would be
				final int[] hidden = edges(other);
				return (leading ? hidden[0] : hidden[1]) + attachment.offset;
			}
			final int[] edges = edges(other);
			switch (attachment.alignment) {
			case SWT.TOP:
			case SWT.LEFT:
				return edges[0] + attachment.offset;
			case SWT.BOTTOM:
			case SWT.RIGHT:
				return edges[1] + attachment.offset;
			case SWT.CENTER:
				return (edges[0] + edges[1]) / 2 + attachment.offset;
			default:
				return leading ? edges[1] + this.layout.spacing + attachment.offset
						: edges[0] - this.layout.spacing + attachment.offset;
			}
		}
	}

	private static MyFormData data(final Control control) {
		final Object data = control.getLayoutData();
		if (data instanceof MyFormData) {
			return (MyFormData) data;
		}
		final MyFormData created = new MyFormData();
		control.setLayoutData(created);
		return created;
	}

	private boolean placed(final Control control) {
		return !this.excludeInvisibleChildren || control.getVisible();
	}

	private int left() {
		return this.marginWidth + this.marginLeft;
	}

	private int top() {
		return this.marginHeight + this.marginTop;
	}

	private int horizontalMargins() {
		return 2 * this.marginWidth + this.marginLeft + this.marginRight;
	}

	private int verticalMargins() {
		return 2 * this.marginHeight + this.marginTop + this.marginBottom;
	}

	@Override
	protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
		final Control[] children = composite.getChildren();
		final int width0 = wHint == SWT.DEFAULT ? 0 : Math.max(0, wHint - horizontalMargins());
		final Solver horizontal = new Solver(this, true, left(), width0, null);
		int width = 0;
		final Map<Control, Integer> widths = new HashMap<Control, Integer>();
		for (final Control child : children) {
			if (placed(child)) {
				final int[] edges = horizontal.edges(child);
				widths.put(child, edges[1] - edges[0]);
				width = Math.max(width, Math.max(edges[1], edges[0] + child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x) - left());
			}
		}
		final int height0 = hHint == SWT.DEFAULT ? 0 : Math.max(0, hHint - verticalMargins());
		final Solver vertical = new Solver(this, false, top(), height0, widths);
		int height = 0;
		for (final Control child : children) {
			if (placed(child)) {
				final int[] edges = vertical.edges(child);
				final Integer w = widths.get(child);
				final int preferred = child.computeSize(w == null || w <= 0 ? SWT.DEFAULT : w, SWT.DEFAULT).y;
				height = Math.max(height, Math.max(edges[1], edges[0] + preferred) - top());
			}
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : width + horizontalMargins(),
				hHint != SWT.DEFAULT ? hHint : height + verticalMargins());
	}

	@Override
	protected void layout(final Composite composite, final boolean flushCache) {
		final Rectangle area = composite.getClientArea();
		final Control[] children = composite.getChildren();
		final Solver horizontal = new Solver(this, true, area.x + left(), Math.max(0, area.width - horizontalMargins()), null);
		final Map<Control, Integer> widths = new HashMap<Control, Integer>();
		for (final Control child : children) {
			if (placed(child)) {
				final int[] edges = horizontal.edges(child);
				widths.put(child, edges[1] - edges[0]);
			}
		}
		final Solver vertical = new Solver(this, false, area.y + top(), Math.max(0, area.height - verticalMargins()), widths);
		for (final Control child : children) {
			if (placed(child)) {
				final int[] x = horizontal.edges(child);
				final int[] y = vertical.edges(child);
				child.setBounds(x[0], y[0], x[1] - x[0], y[1] - y[0]);
			}
		}
	}
}
