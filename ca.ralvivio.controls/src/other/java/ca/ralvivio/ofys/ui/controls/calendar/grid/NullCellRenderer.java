/*
 * Paints placeholder cells as a rectangle filled in the background color with a one-pixel outline
 * in the border color. Both colors must be set first, and dispose releases them.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class NullCellRenderer implements CellRenderer<NullCell, GridData<?>> {

	private Color colorBackground;
	private Color colorBorder;
	
	@Override
	public void render(final NullCell cell, final Grid<?, ?> grid, final GridData<?> gridData, final Rectangle rect, final GC gc, final boolean selected) {
		if (getColorBackground() != null && getColorBorder() != null) {
			gc.setBackground(getColorBackground());
			gc.setForeground(getColorBorder());
			gc.setLineWidth(1);
			// Drawing is skipped only when the rectangle's right edge and bottom edge both lie at
			// or before zero.
			if (rect.x + rect.width > 0 || rect.y + rect.height > 0) {
				gc.fillRectangle(rect);
				// The border is drawn after the fill so that the fill does not cover it.
				gc.drawRectangle(rect);
			}
		} else {
			throw new IllegalStateException("color is null");
		}
	}

	public Color getColorBackground() {
		return colorBackground;
	}

	public Color getColorBorder() {
		return colorBorder;
	}

	/**
	 * Null colors are refused here, so render's check fails only while a color has never been set.
	 */
	public void setColorBackground(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorBackground = color;
	}

	public void setColorBorder(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorBorder = color;
	}

	@Override
	public void dispose() {
		if (this.colorBorder != null) {
			ResourceGetter.dispose(this.colorBorder);
		}
		if (this.colorBackground != null) {
			ResourceGetter.dispose(this.colorBackground);
		}
	}
}
