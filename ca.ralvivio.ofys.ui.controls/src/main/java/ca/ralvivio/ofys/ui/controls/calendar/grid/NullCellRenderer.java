/*
 * Paints the padding cells of the calendar as a filled rectangle with a one-pixel border. Both
 * colours must be set through the setters before the first render, and dispose releases those two
 * colours.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class NullCellRenderer  implements CellRenderer<NullCell, GridData<?>>
{
    private Color colorBackground;
    private Color colorBorder;
    /**
     * Taken from ResourceGetter when the renderer is built and set on the GC on each render.
     */
    private Font normal=ResourceGetter.getFontNormal();

    @Override
    public void render(NullCell cell, Grid<?, ?> grid, GridData<?> gridData, Rectangle rect, GC gc, boolean selected)
    {
        // The setters reject null, so this only trips when render runs before both colours were
        // given.
        if(getColorBackground() == null || getColorBorder() == null)
            throw new IllegalStateException("color is null");
        
        gc.setBackground(getColorBackground());
        gc.setForeground(getColorBorder());
        gc.setLineWidth(1);
        gc.setFont(this.normal);

        // Fill first, then border, so the outline is drawn on top of the fill.
        gc.fillRectangle(rect);
        gc.drawRectangle(rect);
        
        
    }

    public Color getColorBackground()
    {
        return this.colorBackground;
    }

    public Color getColorBorder()
    {
        return this.colorBorder;
    }

    public void setColorBackground(Color color)
    {
        if(color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorBackground=color;
    }

    public void setColorBorder(Color color)
    {
        if(color == null)
            throw new IllegalArgumentException("color cant be null");
        this.colorBorder=color;
    }

    @Override
    public void dispose()
    {
        // Releases only the two colours passed in through the setters.
        if(colorBorder != null)
            ResourceGetter.dispose(colorBorder);
        if(colorBackground != null)
            ResourceGetter.dispose(colorBackground);
    }
    
    
    
}
