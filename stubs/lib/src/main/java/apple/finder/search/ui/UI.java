/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** Small SWT helpers of the search grid library. */
public final class UI {

	private static final int CELL_MARGIN = 12;

	private UI() {
	}

	/** True for the Enter key, main or keypad. */
	public static boolean CR(final KeyEvent e) {
		return e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR;
	}

	/** Sets each column to the width of its widest cell or header. */
	public static void autoAdjustColumnWidthToContent(final Table table) {
		if (table == null || table.isDisposed()) {
			return;
		}
		final int columnCount = table.getColumnCount();
		final int[] widths = new int[columnCount];
		final GC gc = new GC(table);
		try {
			for (int j = 0; j < columnCount; j++) {
				final TableColumn column = table.getColumn(j);
				if (table.getHeaderVisible()) {
					widths[j] = gc.textExtent(column.getText()).x;
				}
			}
			for (final TableItem item : table.getItems()) {
				for (int j = 0; j < columnCount; j++) {
					int width = gc.textExtent(item.getText(j)).x;
					final Image image = item.getImage(j);
					if (image != null) {
						width += image.getBounds().width + 2;
					}
					widths[j] = Math.max(widths[j], width);
				}
			}
		} finally {
			gc.dispose();
		}
		for (int j = 0; j < columnCount; j++) {
			table.getColumn(j).setWidth(widths[j] + CELL_MARGIN);
		}
	}

	/** Moves target so that it is centred on base (on the display when base is null). */
	public static void centerComposite(final Composite target, final Composite base) {
		if (target == null || target.isDisposed()) {
			return;
		}
		final Rectangle area;
		if (base == null || base.isDisposed()) {
			area = target.getDisplay().getPrimaryMonitor().getBounds();
		} else if (base instanceof Shell) {
			area = base.getBounds();
		} else if (target instanceof Shell) {
			area = base.getDisplay().map(base.getParent(), null, base.getBounds());
		} else {
			area = base.getBounds();
		}
		final Point size = target.getSize();
		int x = area.x + (area.width - size.x) / 2;
		int y = area.y + (area.height - size.y) / 2;
		if (target instanceof Shell) {
			// keep the window on the screen that holds the centre of base
			final Rectangle screen = target.getDisplay().getPrimaryMonitor().getBounds();
			x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
			y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
		}
		target.setLocation(x, y);
	}
}
