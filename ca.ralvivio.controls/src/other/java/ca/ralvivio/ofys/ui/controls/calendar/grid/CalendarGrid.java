/*
 * Calendar view built on a generic Grid: it holds the grid, registers renderers for calendar,
 * month and null cells on the grid's factory, and adds date-aware operations on top. The renderers
 * are created and styled once in a static block and shared by every CalendarGrid, so changing one
 * renderer's colors affects all grids. Most members forward to the wrapped grid unchanged. The
 * calendar logic lies in selecting a week line, mapping points and dates to cells, scrolling a
 * whole month into view, and finding the last visible date.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRendererFactory;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class CalendarGrid<A extends ICalendarGridData> {
    /**
     * Static and final: one renderer per cell type, shared by all instances and registered on each
     * grid's factory.
     */
    private final static CalendarCellRenderer calendarCell;
    private final static MonthCellRenderer    monthCell;
    private final static NullCellRenderer     nullCell;
    private final Grid<Cell, A> grid;
    /**
     * Guards dispose so the wrapped grid is disposed only once.
     */
    private boolean isDisposed;

    public CalendarGrid(Composite parent, int style) {
        this.grid = new Grid<Cell, A>(parent, style);
        CellRendererFactory cellRendererFactory = this.grid.getCellRendererFactory();
        // CalendarCell passes this same TYPE key to the base cell constructor.
        cellRendererFactory.registerCellRenderer(CalendarCell.TYPE, calendarCell);
        cellRendererFactory.registerCellRenderer(MonthCell.TYPE, monthCell);
        cellRendererFactory.registerCellRenderer(NullCell.TYPE, nullCell);
    }

    static {
        calendarCell = new CalendarCellRenderer();
        // Both fonts are Arial 15: normal weight for the day numbers and bold for the month
        // headers.
        calendarCell.setFont(ResourceGetter.getFont("Arial", 15, SWT.NORMAL));
        calendarCell.setColorText(ResourceGetter.getColor(0, 0, 0));
        calendarCell.setColorSelection(ResourceGetter.getColor(175, 175, 220));
        calendarCell.setColorBorder(ResourceGetter.getColor(0, 0, 0));
        calendarCell.setColorBackground(ResourceGetter.getColor(0xff, 0xff, 0xff));

        monthCell = new MonthCellRenderer();
        monthCell.setColorBackground(ResourceGetter.getColor(0, 0, 0));
        monthCell.setColorText(ResourceGetter.getColor(0xff, 0xff, 0xff));
        monthCell.setFont(ResourceGetter.getFont("Arial", 15, SWT.BOLD));
        
        nullCell = new NullCellRenderer();
        nullCell.setColorBackground(ResourceGetter.getColor(220, 220, 220));
        nullCell.setColorBorder(ResourceGetter.getColor(0, 0, 0));
    }

    /**
     * weekLine is an absolute line index; selection runs from the data's start column to the
     * grid's last column.
     */
    public void selectLine(int weekLine) {
        Selection<Cell> selection = this.grid.getSelection();
        A gridData = this.grid.getData();
        boolean modified = false;
        for (int c=gridData.getStartColumn();c<this.grid.nbColumn();c++) {
            // add is called first and its result ORed afterwards, so every cell is still added
            // once modified is true. The grid is redrawn only if at least one add changed the
            // selection.
            modified = selection.add(gridData.getCell(c, weekLine)) || modified;
        }
        if (modified)
            this.grid.redraw();
    }

    /**
     * Returns null whenever the cell under the point is not a CalendarCell, including when no cell
     * is found.
     */
    public LocalDate getDateFromGCPoint(Point gcPoint) {
        Cell cell = this.grid.getCellFromGCPoint(gcPoint);
        if (cell instanceof CalendarCell)
            return ((CalendarCell) cell).getDate();
        return null;
    }

    public void reveal(LocalDate date) {
        if (date == null)
            throw new IllegalArgumentException("date cant be null");
        ICalendarGridData data = this.grid.getData();
        CalendarCell cell = data.getCell(date);
        // A date outside the loaded data has no cell, and the call does nothing.
        if (cell != null) {
            this.grid.reveal(cell);
        }
    }

    public void revealMonth(LocalDate dateInTheMonth) {
        revealMonth(dateInTheMonth, false, null);
    }

    public void revealMonth(LocalDate dateInTheMonth, boolean force, Boolean revealAtTop)
    throws IllegalArgumentException, IllegalStateException {
        if (dateInTheMonth == null)
            throw new IllegalArgumentException("dateInTheMonth cant be null");
        A data = getData();
        MonthCell monthCell = data.getMonthCell(dateInTheMonth);
        if (monthCell != null) {
            // A month is the block of lines from its header to the line before the next month's
            // header, or to the data's absolute end line for the last month loaded.
            int line = monthCell.getLine();
            MonthCell nextMonthCell = data.getMonthCell(dateInTheMonth.plusMonth(1));
            int endLine;
            if (nextMonthCell != null) {
                endLine = nextMonthCell.getLine() - 1;
            } else {
                endLine = data.getAbsoluteEndLine();
            }
            // Scrolling happens only when forced, or when the header or the month's last line is
            // not strictly visible, so a fully shown month stays put.
            if (force || isNotVisibleLine(line, true) || isNotVisibleLine(endLine, true)) {
                // By default, a month whose header line is before the data's start line is shown
                // at the top. A non-null revealAtTop overrides that choice either way.
                boolean showAtTop = line < getData().getStartLine();
                showAtTop = revealAtTop != null ? revealAtTop : showAtTop;
                if (showAtTop) {
                    revealAtRelativeLine(monthCell, 0);
                }
                else {
                    int monthHeight = endLine - line + 1;
                    revealAtRelativeLine(monthCell, Math.max(0, getNbVisibleLine(true) - monthHeight));
                }
            }
        }
    }

    public CalendarSelection getSelection() {
        return getData().getCalendarSelection();
    }

    public void dispose() {
        if (this.isDisposed)
            return;
        this.isDisposed = true;
        this.grid.dispose();
    }

    /**
     * From here on, the members forward to the wrapped grid; overloads without a strict argument
     * pass false.
     */
    public Canvas getCanvas() {
        return this.grid.getCanvas();
    }

    public Cell getCellFromGCPoint(Point gcPoint) {
        return this.grid.getCellFromGCPoint(gcPoint);
    }

    public CellRendererFactory getCellRendererFactory() {
        return this.grid.getCellRendererFactory();
    }

    public int getColumnWidth(int column) {
        return this.grid.getColumnWidth(column);
    }

    public Composite getControl() {
        return this.grid.getControl();
    }

    @SuppressWarnings("unchecked")
    public A getData() throws IllegalStateException {
        return (A) this.grid.getData();
    }

    public int getLineHeight(int line) {
        return this.grid.getLineHeight(line);
    }

    public int getNbVisibleColumn() {
        return this.grid.getNbVisibleColumn(false);
    }

    public int getNbVisibleLine() {
        return this.grid.getNbVisibleLine(false);
    }

    public int getStyle() {
        return this.grid.getStyle();
    }

    public ScrollBar getVerticalScroll() {
        return this.grid.getVerticalScroll();
    }

    public boolean isFixedCellHeight() {
        return this.grid.isFixedCellHeight();
    }

    public boolean isFixedCellWidth() {
        return this.grid.isFixedCellWidth();
    }

    public int lastVisibleColumn() {
        return this.grid.lastVisibleColumn(false);
    }

    public int lastVisibleLine() {
        return this.grid.lastVisibleLine(false);
    }

    public final int nbColumn() {
        return this.grid.nbColumn();
    }

    public final int nbLine() {
        return this.grid.nbLine();
    }

    public void redraw() {
        this.grid.redraw();
    }

    public void reveal(Cell cell) {
        this.grid.reveal(cell);
    }

    public void setCellRendererFactory(CellRendererFactory cellRendererFactory) {
        this.grid.setCellRendererFactory(cellRendererFactory);
    }

    public void setData(A data) {
        this.grid.setData(data);
    }

    public void setFixedCellHeight(boolean fixedCellHeight) {
        this.grid.setFixedCellHeight(fixedCellHeight);
    }

    public void setFixedCellWidth(boolean fixedCellWidth) {
        this.grid.setFixedCellWidth(fixedCellWidth);
    }

    public ScrollBar getHorizontalScroll() {
        return this.grid.getHorizontalScroll();
    }

    public int getNbVisibleColumn(boolean strict) {
        return this.grid.getNbVisibleColumn(strict);
    }

    public int getNbVisibleLine(boolean strict) {
        return this.grid.getNbVisibleLine(strict);
    }

    public int getRelativeColumn(Cell cell) {
        return this.grid.getRelativeColumn(cell);
    }

    public int getRelativeLine(Cell cell) {
        return this.grid.getRelativeLine(cell);
    }

    public boolean isNotVisibleColumn(int column, boolean strict) {
        return this.grid.isNotVisibleColumn(column, strict);
    }

    public boolean isNotVisibleLine(int line, boolean strict) {
        return this.grid.isNotVisibleLine(line, strict);
    }

    public int lastVisibleColumn(boolean strict) {
        return this.grid.lastVisibleColumn(strict);
    }

    public int lastVisibleLine(boolean strict) {
        return this.grid.lastVisibleLine(strict);
    }

    public void revealAtRelativeColumn(Cell cell, int column) {
        this.grid.revealAtRelativeColumn(cell, column);
    }

    public void revealAtRelativeLine(Cell cell, int line) {
        this.grid.revealAtRelativeLine(cell, line);
    }

    public void ignoreNextRedraw() {
        this.grid.ignoreNextRedraw();
    }

    public boolean canDraw() {
        return this.grid.canDraw();
    }

    // Last date cell found scanning the visible area backwards from its bottom-right corner.
    public LocalDate getEndDate() {
        A data = this.grid.getData();
        int startLine = data.getStartLine();
        int startColumn = data.getStartColumn();
        int lastVisibleLine = this.grid.lastVisibleLine(false);
        int lastVisibleColumn = this.grid.lastVisibleColumn(false);
        Cell cell = null;
        // Lines are scanned from the last visible one up to the data's start line, and columns
        // right to left, so the first date cell met is the bottom-right-most one on screen.
        for (int line = lastVisibleLine;line >= startLine;line--)
        {
            for (int column = lastVisibleColumn;column >= startColumn;column--)
            {
              cell = data.getCell(column, line);
              if ((cell instanceof CalendarCell)) {
                // The inner break leaves cell on the date cell; the outer test repeats the check
                // to stop the line loop too.
                break;
              }
            }
           if ((cell instanceof CalendarCell)) {
                break; 
           }
        }
        // If no date cell was found, cell holds the last cell inspected, or null when there was
        // nothing to scan; either way the method returns null.
        if ((cell != null) && ((cell instanceof CalendarCell))) {
            return ((CalendarCell)cell).getDate();
        }
        return null;
      }
}
