/*
 * Paints a MonthCell as a filled band with the month name and year aligned to the right. The two
 * colours and the font must be set through the setters before the first render, and dispose
 * releases whichever of them were set.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.DateUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class MonthCellRenderer implements CellRenderer<MonthCell, GridData<?>>
{

    private Color                 colorBackground;
    private Color                 colorText;
    private Font                  font;
    
    @Override
    public void render(MonthCell cell, Grid<?, ?> grid, GridData<?> gridData, Rectangle rect, GC gc, boolean selected)
    {
        // The setters reject null, so these checks only fail if render runs before a setter has
        // been called.
        if (this.colorText == null || this.colorBackground == null)
            throw new IllegalStateException("color is null");
        if (font == null)
            throw new IllegalStateException("font is null");
        
        String textMonth = DateUtil.toMonthString(cell.getMonth() - 1) + " " + cell.getYear();
        // Stores the label on the cell, so later code reading getTextMonth sees the last painted
        // text.
        cell.setTextMonth(textMonth);
        
        gc.setBackground(getColorBackground());
        // Foreground is also the background colour, so drawRectangle's outline blends into the
        // fill.
        gc.setForeground(getColorBackground());
        gc.drawRectangle(rect);
        gc.fillRectangle(rect);
        
        gc.setForeground(getColorText());
        gc.setFont(getFont());
        
        Point extent = gc.textExtent(textMonth, SWT.DRAW_TRANSPARENT);
        
        // Centres the text vertically. For rect.y 30, height 30 and text 14 pixels high, y = 30 +
        // 15 - 7 = 38.
        int y = rect.y + rect.height / 2 - extent.y / 2;
        // Right-aligns with a 10-pixel margin. For x 0, width 525 and text 100 pixels wide, it
        // draws at 415.
        gc.drawText(textMonth, rect.x + rect.width - extent.x - 10, y, true);
        
    }
    
    public Color getColorBackground()
    {
        return this.colorBackground;
    }
    
    public Color getColorText()
    {
        return colorText;
    }
    
    public Font getFont()
    {
        return this.font;
    }
    
    public void setColorBackground(Color color)
    {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        
        this.colorBackground = color;
    }
    
    public void setColorText(Color color)
    {
        if (color == null)
            throw new IllegalArgumentException("color cant be null");
        
        this.colorText = color;
        
    }
    
    public void setFont(Font font)
    {
        if (font == null)
            throw new IllegalArgumentException("font cant be null");
        this.font = font;
        
    }
    
    @Override
    public void dispose()
    {
        // Releases through ResourceGetter only the resources that were actually set.
        if (font != null)
            ResourceGetter.dispose(font);
        if (colorText != null)
            ResourceGetter.dispose(colorText);
        if (colorBackground != null)
            ResourceGetter.dispose(colorBackground);
        
    }
}
