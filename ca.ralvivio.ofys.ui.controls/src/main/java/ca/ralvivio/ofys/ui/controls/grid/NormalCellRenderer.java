/*
 * Paints a grid cell as a rectangle filled with the selection or background color and outlined in
 * the border color at line width 1. The colors come from the constructor and setters. The setters
 * reject null, and render refuses to draw while any color is null, which only a null constructor
 * argument can cause.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class NormalCellRenderer<T extends Cell> implements CellRenderer<T, GridData<?>> {

	public static boolean drawText = true;

	private Color colorSelection;

	private Color colorBackground;

	private Color colorBorder;

	/**
	 * Ne pas faire de dispose des couleurs
	 * 
	 * @param colorSelection
	 * @param colorBackground
	 * @param colorBorder
	 */
	public NormalCellRenderer(final Color colorSelection, final Color colorBackground, final Color colorBorder) {
		this.colorSelection = colorSelection;
		this.colorBackground = colorBackground;
		this.colorBorder = colorBorder;
	}

	@Override
	public void render(
			final T cell,
			final Grid<?, ?> grid,
			final GridData<?> gridData,
			final Rectangle rect,
			final GC gc,
			final boolean selected) {
		if (getColorSelection() == null || getColorBackground() == null || getColorBorder() == null) {
			throw new IllegalStateException("color is null");
		}
		if (selected) {
			gc.setBackground(getColorSelection());
		} else {
			gc.setBackground(getColorBackground());
		}
		// Filling before drawing the outline keeps the border on top of the fill.
		gc.fillRectangle(rect);
		gc.setForeground(getColorBorder());
		gc.setLineWidth(1);
		gc.drawRectangle(rect);
	}

	public Color getColorSelection() {
		return this.colorSelection;
	}

	public Color getColorBackground() {
		return this.colorBackground;
	}

	public Color getColorBorder() {
		return this.colorBorder;
	}

	public void setColorSelection(final Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorSelection = color;
	}

	public void setColorBackground(final Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorBackground = color;
	}

	public void setColorBorder(final Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorBorder = color;
	}

	@Override
	public void dispose() {
		if (colorBorder != null) {
			ResourceGetter.dispose(colorBorder);
		}
		if (colorBackground != null) {
			ResourceGetter.dispose(colorBackground);
		}
		if (colorSelection != null) {
			ResourceGetter.dispose(colorSelection);
		}
	}
}
