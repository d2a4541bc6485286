/*
 * Renders a cell as a filled rectangle with a one-pixel border, choosing the fill color by whether
 * the cell is selected. All three colors come from the constructor or the setters and are all
 * required at render time. dispose passes each non-null color to ResourceGetter.dispose.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class NormalCellRenderer<T extends Cell> implements CellRenderer<T, GridData<?>> {

    private Color colorSelection;
    private Color colorBackground;
    private Color colorBorder;

    /**
     * Unlike the setters, the constructor accepts nulls; a renderer built with a null color throws
     * on its first render.
     */
    public NormalCellRenderer(Color colorSelection, Color colorBackground, Color colorBorder) {
        this.colorSelection = colorSelection;
        this.colorBackground = colorBackground;
        this.colorBorder = colorBorder;
    }

    @Override
    public void render(T cell, Grid<?, ?> grid, GridData<?> gridData, Rectangle rect, GC gc, boolean isInSelection) {
        if (getColorSelection() == null || getColorBackground() == null || getColorBorder() == null)
            throw new IllegalStateException("color is null");
        // Skipped only when the rectangle's right edge and bottom edge are both at or before zero.
        // For example, x = -80, width 75, y = 10 and height 75 still draw, because the bottom edge
        // is 85.
        if (rect.x + rect.width > 0 || rect.y + rect.height > 0) {
            if (isInSelection)
                gc.setBackground(getColorSelection());
            else
                gc.setBackground(getColorBackground());
            // The fill comes first so that the border is drawn on top of it.
            gc.fillRectangle(rect);
            gc.setForeground(getColorBorder());
            gc.setLineWidth(1);
            gc.drawRectangle(rect);
        }
    }

    public Color getColorSelection() {
        return colorSelection;
    }

    public Color getColorBackground() {
        return colorBackground;
    }

    public Color getColorBorder() {
        return colorBorder;
    }

    public void setColorSelection(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorSelection = color;
    }

    public void setColorBackground(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorBackground = color;
    }

    public void setColorBorder(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorBorder = color;
    }

    /**
     * Only the colors held at this moment reach ResourceGetter.dispose, and the fields keep their
     * references afterwards.
     */
    @Override
    public void dispose() {
        if (colorBorder != null)
            ResourceGetter.dispose(colorBorder);
        if (colorBackground != null)
            ResourceGetter.dispose(colorBackground);
        if (colorSelection != null)
            ResourceGetter.dispose(colorSelection);
    }

}
