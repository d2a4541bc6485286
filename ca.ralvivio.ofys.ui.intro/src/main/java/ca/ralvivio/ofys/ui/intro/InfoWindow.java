/*
 * Shows a borderless, always-on-top popup over the bottom of a parent shell, then closes it after
 * a delay. The popup is an image of centred text lines on a coloured background. The static window
 * field holds the one open popup: each new popup closes the previous one, and closeIt clears the
 * field. The popup's shape is clipped to rounded corners by a region that is rebuilt on each
 * resize.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class InfoWindow {
	public static boolean opened = false;
	public static InfoWindow window = null;
	public static int newViewAutoCloseDelay = -1;

	protected int timeToStay;
	protected Shell shell;
	protected Image image;
	protected Color color;
	protected String[] texte;
	protected int newAutoCloseDelay;

	public InfoWindow(Shell shell, String[] texte, int timeToStay, Font f, RGB rgb) {
		// Only one popup is shown at a time, so an open one is closed first, even if this one then
		// returns early.
		if (InfoWindow.window != null) {
			if (InfoWindow.window.shell != null && !InfoWindow.window.shell.isDisposed()) {
				InfoWindow.window.closeIt();
			}
		}
		if (shell == null || shell.isDisposed()) {
			return;
		}
		int policeSize = f.getFontData()[0].getHeight();
		this.texte = texte;
		this.newAutoCloseDelay = 0;
		this.timeToStay = timeToStay;
		InfoWindow.window = this;
		// After timeToStay milliseconds the timer calls closeIt on this instance. If a later popup
		// has already closed it, the disposed-shell check makes the call do nothing.
		shell.getDisplay().timerExec(timeToStay, new Runnable() {
			@Override
			public void run() {
				InfoWindow.this.closeIt();
			}
		});
		int yy = shell.getBounds().y + shell.getBounds().height;
		// The popup is half the parent's width, and its left edge sits a quarter of the parent's
		// width in, which centres it. For example, a parent 800 wide at x 100 gives width 400 at x
		// 300.
		int imageWidth = shell.getBounds().width / 2;
		int shellLeftPos = shell.getBounds().x + imageWidth / 2;
		// The height fits every line: the line spacing for each extra line, plus font height plus 7 pixels.
		image = new Image(shell.getDisplay(), imageWidth,
				(int) (Math.max(0, texte.length - 1) * (policeSize + (policeSize + 1) * 0.3)) + policeSize + 7);
		color = ResourceGetter.getColor(rgb);

		GC gc = new GC(image);
		gc.setBackground(color);
		gc.fillRectangle(image.getBounds());
		gc.setFont(f);
		gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		for (int i = 0; i < texte.length; i++) {
			int w = (imageWidth - gc.textExtent(texte[i]).x) / 2;
			// Line i starts 2 pixels down plus i line spacings, truncated. With a 10-point font
			// the spacing is 10 + 11 * 0.3 = 13.3, so lines start at 2, 15 and 28.
			int line = (int) (2 + i * (policeSize + (policeSize + 1) * 0.3));
			gc.drawText(texte[i], w, line, true/* drawTransparent */);
		}
		gc.dispose();
		this.shell = new Shell(shell, SWT.ON_TOP | SWT.NO_TRIM);
		Label label = new Label(this.shell, SWT.BORDER);
		label.setImage(image);
		label.pack();
		this.shell.pack();
		addRoundedBoxOnResize(this.shell, 2, InfoWindow.EDGES_ALL);
		// The window's bottom stays 3 pixels above the parent's, whatever the number of lines.
		this.shell.setLocation(shellLeftPos, yy - (image.getBounds().height + 5));
		this.shell.setVisible(true);
	}

	protected void closeIt() {
		if (this.shell != null && !this.shell.isDisposed()) {
			this.shell.close();
			this.image.dispose();
			this.shell.dispose();
			InfoWindow.window = null;
		}
	}

	public int getNewAutoCloseDelay() {
		return this.newAutoCloseDelay;
	}

	public void setNewAutoCloseDelay(int newAutoCloseDeay) {
		this.newAutoCloseDelay = newAutoCloseDeay;
	}

	// rounding
	public static final int EDGE_LT = 1 << 1;
	public static final int EDGE_RT = 1 << 2;
	public static final int EDGE_LB = 1 << 3;
	public static final int EDGE_RB = 1 << 4;
	public static final int EDGES_LEFT = EDGE_LT | EDGE_LB;
	public static final int EDGES_RIGHT = EDGE_RT | EDGE_RB;
	public static final int EDGES_TOP = EDGE_LT | EDGE_RT;
	public static final int EDGES_BOTTOM = EDGE_LB | EDGE_RB;
	public static final int EDGES_ALL = 0x0F << 1;

	public static Region regionRoundedBox(Rectangle bounds, final int radius, int edges) {
		Region res = new Region();
		res.add(bounds);
		Rectangle rect = new Rectangle(0, 0, 1, 0);
		for (int i = 0; i < radius; i++) {
			// This is how many pixels to cut from column i of a corner so the edge follows a
			// circle. With radius 2, column 0 loses y + 1 = 3 pixels and column 1 loses 1.
			int y = radius - (int) Math.round(Math.sqrt(radius * radius - (radius - i) * (radius - i)));
			rect.x = bounds.x + i;
			rect.y = bounds.y;
			rect.height = y + 1;
			if ((edges & EDGE_LT) != 0) {
				res.subtract(rect);
			}
			// One rectangle is reused for all corners, so the order of these assignments matters:
			// right-top keeps the top y, right-bottom keeps the right x, and left-bottom keeps the
			// bottom y.
			rect.x = bounds.x + bounds.width - i - 1;
			if ((edges & EDGE_RT) != 0) {
				res.subtract(rect);
			}
			rect.y = bounds.y + bounds.height - y - 1;
			if ((edges & EDGE_RB) != 0) {
				res.subtract(rect);
			}
			rect.x = bounds.x + i;
			if ((edges & EDGE_LB) != 0) {
				res.subtract(rect);
			}
		}
		return res;
	}

	public static void addRoundedBoxOnResize(final Shell c, final int radius, final int edges) {
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Rectangle r = c.getBounds();
				// The region is in the shell's own coordinates, so the origin is zeroed whatever
				// the screen position.
				r.x = 0;
				r.y = 0;
				Region old = c.getRegion();
				c.setRegion(regionRoundedBox(r, radius, edges));
				if (old != null) {
					old.dispose();
				}
			}
		};
		c.addListener(SWT.Resize, listener);
		// This applies the shape at once, without waiting for a first resize; the handler ignores
		// its event, so null is passed.
		listener.handleEvent(null);
	}
}
