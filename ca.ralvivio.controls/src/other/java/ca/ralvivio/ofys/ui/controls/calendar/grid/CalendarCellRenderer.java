/*
 * Draws a calendar cell by first letting a NormalCellRenderer paint its background, border and
 * selection, then writing the day of the month in the top-left corner. Text color and font have no
 * defaults and must be set before the first render. The three box colors start as a blue
 * selection, a white background and a black border, and can be replaced through the delegating
 * setters. dispose releases the text color, the white selection text color, the font and the
 * delegate's resources.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.controls.grid.NormalCellRenderer;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class CalendarCellRenderer implements CellRenderer<CalendarCell, GridData<?>> {
    private Color                              colorText;
    /**
     * Text color for selected cells; fixed and exposed only through getColorTextSelection.
     */
    private final Color                        white;
    private Font                               font;
    private final NormalCellRenderer<Cell>     normal;

    public CalendarCellRenderer() {
        Color colorSelection = ResourceGetter.getColor(100, 100, 255);
        Color colorBackground = ResourceGetter.getColor(255, 255, 255);
        Color colorBorder = ResourceGetter.getColor(0, 0, 0);
        
        this.normal = new NormalCellRenderer<Cell>(colorSelection, colorBackground, colorBorder);
        this.white = ResourceGetter.getColor(255, 255, 255);
    }

    @Override
    public void render(CalendarCell cell, Grid<?,?> grid, GridData<?> data, Rectangle rect, GC gc, boolean selected) {
        // Both checks run before anything is painted, so a renderer missing either setting leaves
        // the cell untouched.
        if (getColorText() == null)
            throw new IllegalStateException("color is null");
        if (getFont() == null)
            throw new IllegalStateException("font is null");
        
        // The box is painted first so the day number lands on top of it; a cell with no date ends
        // up as an empty box.
        normal.render(cell, grid, data, rect, gc, selected);
        
        LocalDate date = cell.getDate();
        if (date != null) {
            gc.setFont(getFont());
            if (selected)
                gc.setForeground(white);
            else
                gc.setForeground(getColorText());
            // The text is drawn 4 and 2 pixels in from the cell's corner. The final true draws
            // with a transparent background, so the selection fill shows through.
            gc.drawText(String.valueOf(date.day), rect.x + 4, rect.y + 2, true);
        }
    }

    public Color getColorText() {
        return colorText;
    }

    public Color getColorTextSelection() {
        return white;
    }

    /**
     * Null is rejected here, so the state check in render only fails when the setter was never
     * called.
     */
    public void setColorText(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorText = color;
    }

    public Color getColorBackground() {
        return this.normal.getColorBackground();
    }

    public Color getColorBorder() {
        return this.normal.getColorBorder();
    }

    public Color getColorSelection() {
        return this.normal.getColorSelection();
    }

    public void setColorBackground(Color colorBackground) {
        this.normal.setColorBackground(colorBackground);
    }

    public void setColorBorder(Color colorBorder) {
        this.normal.setColorBorder(colorBorder);
    }

    public void setColorSelection(Color colorSelection) {
        this.normal.setColorSelection(colorSelection);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        if (font == null)
            throw new IllegalArgumentException("font cant be null");
        this.font = font;
    }

    @Override
    public void dispose() {
        if (this.colorText != null)
            ResourceGetter.dispose(this.colorText);
        if (this.white != null)
            ResourceGetter.dispose(this.white);
        if (this.font != null)
            ResourceGetter.dispose(this.font);
        this.normal.dispose();
    }
}
