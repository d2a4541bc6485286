package ca.ralvivio.ofys.ui.controls.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A cell renderer draw a cell into a grid
 *
 * @param <A> the cell type used by the renderer
 * @param <B> the grid data 
 */
public interface CellRenderer<A extends Cell, B extends GridData<?>> {

    /**
     * Render a cell in the gc
     * 
     * @param cell
     *            the cell to render
     * @param grid
     *            the grid
     * @param gridData
     *            the grid data
     * @param clipArea
     *            the area of the cell who need to be redrawed
     * @param gc
     *            the gcontext to draw to
     * @param isInSelection
     *            if the cell is in selection
     */
    void render(A cell, Grid<?, ?> grid, B gridData, Rectangle clipArea, GC gc, boolean isInSelection);

    /**
     * dispose the cell renderer
     */
    void dispose();
}
