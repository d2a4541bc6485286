/*
 * Wraps a generic Grid to show a calendar whose data supplies day, month and filler cells. Three
 * renderers are built once per class with fixed colors and fonts, and each instance registers
 * those same objects with its own grid. Beyond plain delegation, it adds calendar lookups:
 * selecting a whole line, mapping a point or a date to a cell, scrolling so a whole month is in
 * view, and finding the first and last dates on screen. Most of these read the grid's data, which
 * comes from setData.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRendererFactory;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.Closure;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class CalendarGrid <A extends ICalendarGridData> {
	
	/**
	 * Static and shared: a color or font change made through one grid's renderer shows in every
	 * calendar grid.
	 */
	private final static CalendarCellRenderer calendarCell;
	private final static MonthCellRenderer monthCell;
	private final static NullCellRenderer nullCell;
	
	static {
		calendarCell = new CalendarCellRenderer();
		calendarCell.setFontPolicyName(ResourceGetter.P_LOCAL_FONTD);
		calendarCell.setFontSizeIncrement(0);
		calendarCell.setFontStyle(SWT.NORMAL);
		calendarCell.setColorText(ResourceGetter.getColor(0, 0, 0));
		calendarCell.setColorSelection(ResourceGetter.getColor(175, 175, 220));
		calendarCell.setColorBorder(ResourceGetter.getColor(0, 0, 0));
		calendarCell.setColorBackground(ResourceGetter.getColor(255, 255, 255));
		
		monthCell = new MonthCellRenderer();
		monthCell.setColorBackground(ResourceGetter.getColor(0, 0, 0));
		monthCell.setColorText(ResourceGetter.getColor(255, 255, 255));
		monthCell.setFont(ResourceGetter.getFont(ResourceGetter.P_LOCAL_FONTD, 15, SWT.BOLD, true));
		
		nullCell = new NullCellRenderer();
		nullCell.setColorBackground(ResourceGetter.getColor(220, 220, 220));
		nullCell.setColorBorder(ResourceGetter.getColor(0, 0, 0));
		
	}
	
	private final Grid<Cell, A> grid;
	private boolean isDisposed;
	
	/**
	 * @param canvas
	 * @param drawYoffset
	 * @param drawXoffset
	 */
	public CalendarGrid(final Canvas canvas, int drawYoffset, int drawXoffset) {
		super();
		this.grid = new Grid<Cell, A>(canvas, drawYoffset, drawXoffset);
		
		final CellRendererFactory cellRendererFactory = this.grid.getCellRendererFactory();
		cellRendererFactory.registerCellRenderer("calendar", calendarCell);
		cellRendererFactory.registerCellRenderer(MonthCell.TYPE, monthCell);
		cellRendererFactory.registerCellRenderer(NullCell.TYPE, nullCell);
	}

	public void selectLine(int line) {
		final Selection<Cell> selection = this.grid.getSelection();
		final ICalendarGridData data = this.grid.getData();
		boolean added = false;
		// Columns run from the data's absolute start column up to, and including, the data's
		// absolute end column.
		for (int column = data.getAbsoluteStartColumn(); column <= data.getAbsoluteEndColumn(); column++) {
			final Cell cell = data.getCell(column, line);
			// The add call sits left of || so it runs for every cell, even after one was added;
			// added ends true if any cell was new, and only then is the grid redrawn.
			added = selection.add(cell) || added;
		}
		if (added) {
			this.grid.redraw();
		}
		
	}

	public LocalDate getDateFromGCPoint(Point gcPoint) {
		final Cell cellFromGCPoint = this.grid.getCellFromGCPoint(gcPoint);
		// Month and filler cells, or a point that maps to no cell, give null.
		if (cellFromGCPoint instanceof CalendarCell) {
			return ((CalendarCell)cellFromGCPoint).getDate();
		} else {
			return null;
		}
	}
	public void reveal(final LocalDate date, final boolean atTop, final boolean force) {
		if (date == null) throw new IllegalArgumentException("date cant be null");
		CalendarCell calendarCell = this.grid.getData().getCell(date);
		// A date with no cell in the current data is ignored without error.
		if (calendarCell != null) {
			if (atTop) {
				this.grid.revealAtTop(calendarCell.column, calendarCell.line, force);
			} else {
				this.grid.revealAtBottom(calendarCell.column, calendarCell.line, force);
			}
		}
	}


	public void revealMonth(final LocalDate dateInTheMonth) {
		// No forcing and no preferred side, so the direction comes from the current scroll
		// position.
		this.revealMonth(dateInTheMonth, false, null);
	}

	public void revealMonth(final LocalDate dateInTheMonth, boolean force, final Boolean revealAtTop) throws IllegalArgumentException, IllegalStateException {
		if (dateInTheMonth == null) throw new IllegalArgumentException("dateInTheMonth cant be null");
		final ICalendarGridData data = this.getData();
		final MonthCell monthCell = data.getMonthCell(dateInTheMonth);
		if (monthCell != null) {
			final int line = monthCell.getLine();
			final MonthCell nextMonthCell = data.getMonthCell(dateInTheMonth.plusMonth(1));
			final int endLine;
			if (nextMonthCell != null) {
				endLine = nextMonthCell.getLine() - 1;
			} else {
				endLine = data.getAbsoluteEndLine();
			}
			// Nothing scrolls when both the first and last line of the month are strictly visible,
			// unless force is set.
			if (force || this.isNotVisibleLine(line, true) || this.isNotVisibleLine(endLine, true)) {
				final Integer firstVisible = this.firstVisibleLine();
				boolean showAtTop = firstVisible != null && line < firstVisible.intValue();
				showAtTop = revealAtTop != null ? revealAtTop.booleanValue() : showAtTop;
				if (showAtTop) {
					this.revealAtTop(monthCell.column, monthCell.line, force);
				} else {
					this.revealAtBottom(monthCell.column, endLine, force);
				}
			}
		}
	}

	public CalendarSelection getSelection() {
		return this.getData().getCalendarSelection();
	}

	public void dispose() {
		// A second dispose is a no-op, so the grid is disposed once.
		if (this.isDisposed) return;
		this.isDisposed = true;
		this.grid.dispose();
	}

	public Canvas getCanvas() {
		return this.grid.getCanvas();
	}

	public Cell getCellFromGCPoint(Point gcPoint) {
		return this.grid.getCellFromGCPoint(gcPoint);
	}

	public Rectangle getRectangleFromCell(Cell cell) {
		return this.grid.getRectangleFromCell(cell);
	}

	public CellRendererFactory getCellRendererFactory() {
		return this.grid.getCellRendererFactory();
	}

	public int getColumnWidth(final int column) {
		return this.grid.getColumnWidth(column);
	}

	public Composite getControl() {
		return this.grid.getControl();
	}

	public A  getData() throws IllegalStateException {
		return this.grid.getData();
	}

	public int getLineHeight(final int line) {
		return this.grid.getLineHeight(line);
	}

	public int lastVisibleColumn() {
		// Passes strict=false; the boolean overloads below let callers choose.
		return this.grid.lastVisibleColumn(false);
	}

	public Integer lastVisibleLine() {
		return this.grid.lastVisibleLine(false);
	}

	public Integer firstVisibleLine() {
		// May be null; getFirstDate and revealMonth handle that case.
		return this.grid.firstVisibleLine(false);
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

	/**
	 * @param cellRendererFactory
	 */
	public void setCellRendererFactory(CellRendererFactory cellRendererFactory) {
		this.grid.setCellRendererFactory(cellRendererFactory);
	}

	/**
	 * @param data
	 */
	public void setData(A data) {
		this.grid.setData(data);
	}

	public int getRelativeColumn(Cell cell) {
		return this.grid.getRelativeColumn(cell);
	}

	public int getRelativeLine(Cell cell) {
		return this.grid.getRelativeLine(cell);
	}

	public  boolean isNotVisibleColumn(int column, boolean strict) {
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

	public LocalDate getFirstDate() {
		final A data = this.grid.getData();
		final int startColumn = data.getAbsoluteStartColumn();
		final int endColumn = data.getAbsoluteEndColumn();
		final Integer firstVisibleLine = this.grid.firstVisibleLine(false);
		if (firstVisibleLine != null) {
			Cell cell = null;
			// Scans at most five lines from the first visible one, each left to right, and stops
			// at the first CalendarCell, skipping month and filler cells. With startColumn not
			// below endColumn the loop never runs and null results.
			for (int line = firstVisibleLine; line <= firstVisibleLine + 4 && startColumn < endColumn && !(cell instanceof CalendarCell); line++) {
				for (int column = startColumn; column <= endColumn && !(cell instanceof CalendarCell); column++) {
					cell = data.getCell(column, line);
				}
			}
			// If the scan ends on a non-calendar cell, null is returned.
			return cell != null && cell instanceof CalendarCell ? ((CalendarCell)cell).getDate() : null;
		} else {
			return null;
		}
	}

	public LocalDate getEndDate() {
		final A data = this.grid.getData();
		final int startColumn = data.getAbsoluteStartColumn();
		final int endColumn = data.getAbsoluteEndColumn();
		final Integer lastVisibleLine = this.grid.lastVisibleLine(false);
		if (lastVisibleLine != null) {
			Cell cell = null;
			// Mirror of getFirstDate: at most four lines upward from the last visible one, each
			// scanned right to left, so the result is the last date on screen.
			for (int line = lastVisibleLine; line >= lastVisibleLine - 3 && !(cell instanceof CalendarCell); line--) {
				for (int column = endColumn; column >= startColumn && !(cell instanceof CalendarCell); column--) {
					cell = data.getCell(column, line);
				}
			}
			return cell != null && cell instanceof CalendarCell ? ((CalendarCell)cell).getDate() : null;
		} else {
			return null;
		}
	}

	public int getYoffset() {
		return this.grid.getYoffset();
	}

	public int getXoffset() {
		return this.grid.getXoffset();
	}

	/**
	 * @param column
	 * @param line
	 * @param force
	 */
	public void revealAtTop(int column, int line, boolean force) {
		this.grid.revealAtTop(column, line, force);
	}

	/**
	 * @param column
	 * @param line
	 * @param force
	 */
	public void revealAtBottom(int column, int line, boolean force) {
		// revealMonth passes the month cell's column with the month's last line here, not the
		// month cell's own line.
		this.grid.revealAtBottom(column, line, force);
	}

	/**
	 * @param x
	 * @param y
	 */
	public Point offsetPoint(int x, int y) {
		return this.grid.offsetPoint(x, y);
	}

	public boolean isFixedCellWidth() {
		return this.grid.isFixedCellWidth();
	}

	public boolean isFixedCellHeight() {
		return this.grid.isFixedCellHeight();
	}

	/**
	 * @param fixedCellWidth
	 */
	public void setFixedCellWidth(boolean fixedCellWidth) {
		this.grid.setFixedCellWidth(fixedCellWidth);
	}

	/**
	 * @param fixedCellHeight
	 */
	public void setFixedCellHeight(boolean fixedCellHeight) {
		this.grid.setFixedCellHeight(fixedCellHeight);
	}

	/**
	 * @param offsetListener
	 */
	public void setOffsetListener(Closure offsetListener) {
		this.grid.setOffsetListener(offsetListener);
	}

}
