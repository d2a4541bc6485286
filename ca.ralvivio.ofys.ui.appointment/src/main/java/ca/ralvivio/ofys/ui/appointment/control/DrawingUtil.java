/*
 * Draws horizontal color fades on an SWT GC and caches the Colors it gets from ResourceGetter,
 * keyed by RGB, so repeated shades reuse one Color until dispose releases them. drawFade paints
 * one vertical line per column with a linearly stepped color. drawFade2 fills the start color and
 * overlays the end color with rising alpha. Both leave the GC's colors, and drawFade2 its alpha,
 * as they found them. main opens a demo shell that times both methods.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class DrawingUtil {

	/**
	 * Owned by this instance; its Colors are released only through dispose.
	 */
	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(final int red, final int green, final int blue) {
		return this.getColor(new RGB(red, green, blue));
	}

	public Color getColor(final int[] colors) {
		// Reads the first three entries as red, green and blue; a shorter array throws.
		return this.getColor(new RGB(colors[0], colors[1], colors[2]));
	}

	public Color getColor(final RGB rgb) {
		Color color = this.colors.get(rgb);
		if (color == null) {
			color = ResourceGetter.getColor(rgb);
			this.colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * This will draw a gradient fade without taking care of the alpha. From <startX , startY> to
	 * <endX, endY>, never drawing at or past maxX.
	 * 
	 * @param gc
	 * @param colorStart
	 * @param colorEnd
	 * @param startX
	 * @param endX
	 * @param startY
	 * @param endY
	 * @param maxX
	 */
	public final void drawFade(final GC gc, final Color colorStart, final Color colorEnd,
			final int startX, final int endX, final int startY, final int endY, final int maxX) {
		// Equal colors need no stepping, so one rectangle is filled, clipped at maxX.
		if (colorStart.equals(colorEnd)) {
			final Color background = gc.getBackground();
			gc.setBackground(colorStart);
			gc.fillRectangle(startX, startY, Math.min(endX, maxX) - startX, endY - startY);
			gc.setBackground(background);
		} else {
			// Per-column change; e.g. red going from 0 to 100 over 10 columns adds 10 per column.
			final double redToAdd =
					(colorEnd.getRed() - colorStart.getRed()) / (((double) endX) - startX);
			final double greenToAdd =
					(colorEnd.getGreen() - colorStart.getGreen()) / (((double) endX) - startX);
			final double blueToAdd =
					(colorEnd.getBlue() - colorStart.getBlue()) / (((double) endX) - startX);

			double red = colorStart.getRed();
			double green = colorStart.getGreen();
			double blue = colorStart.getBlue();
			Color tempColor = null;
			final Color foreground = gc.getForeground();
			for (int i = startX; (i < endX) && (i < maxX); i++) {
				// The step is added before drawing, so the first column is already one step past
				// the start color and the last full column reaches the end color.
				red += redToAdd;
				green += greenToAdd;
				blue += blueToAdd;
				// Truncated to int; each distinct shade is cached for reuse.
				tempColor = this.getColor((int) red, (int) green, (int) blue);

				gc.setForeground(tempColor);
				gc.drawLine(i, startY, i, endY);
			}
			gc.setForeground(foreground);
		}
	}

	public final void drawFade2(final GC gc, final Color colorStart, final Color colorEnd,
			final int startX, final int endX, final int startY, final int endY, final int maxX) {
		final Color background = gc.getBackground();
		final Color foreground = gc.getForeground();
		final int alpha = gc.getAlpha();

		// Width runs up to the smaller of endX and maxX.
		final int realEndx = Math.min(endX, maxX);
		final int width = realEndx - startX;
		final int height = endY - startY;
		// background and region to fill
		gc.setBackground(colorStart);
		gc.fillRectangle(startX, startY, width, height);
		
		if(!colorEnd.equals(colorStart)) {
			gc.setForeground(colorEnd);
			for (int x = 0; x < width; x++) {
				// Integer percent steps: width 200 and x 100 give 50 * 255 / 100 = 127, so the end
				// color rises from transparent and stops just short of opaque at the last column.
				gc.setAlpha((x * 100 / width) * 255 / 100);
				gc.drawLine(x + startX, startY, x + startX, endY);
			}
		}
		// Restores the GC state saved at the start.
		gc.setAlpha(alpha);
		gc.setBackground(background);
		gc.setForeground(foreground);
	}

	public Color darkenColor(final RGB colorToFade) {
		// Scales each channel by 0.75 and truncates, so (200, 100, 40) becomes (150, 75, 30).
		return this.getColor(//
				(int) (colorToFade.red * 0.75),//
				(int) (colorToFade.green * 0.75),//
				(int) (colorToFade.blue * 0.75));
	}



	public void dispose() {
		// Releases each Color this instance cached.
		for (final Color color : this.colors.values()) {
			ResourceGetter.dispose(color);
		}
	}


	public static void main(final String[] args) {

		final DrawingUtil drawingUtil = new DrawingUtil();
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		final Color blue = drawingUtil.getColor(0, 0, 255);
		drawingUtil.getColor(255, 255, 255);

		shell.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {
				final Rectangle r = e.gc.getClipping();
				Log.startTimeLogger();
				// Both demo calls pass the same color, so each takes its equal-color path.
				drawingUtil.drawFade(e.gc, blue, blue, r.x, r.x + (r.width / 2), r.y, r.y + r.height,
						r.width / 2);
				Log.printTimeLogger("drawFade");
				Log.startTimeLogger();
				drawingUtil.drawFade2(e.gc, blue, blue, r.x + (r.width / 2), r.x + r.width, r.y,
						r.y + r.height, r.width);
				Log.printTimeLogger("drawFade2");
			}
		});

		shell.setSize(200, 200);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		drawingUtil.dispose();
		display.dispose();
	}
}
