/*
 * Builds and serves the cell model of a scrolling month calendar. fillData walks day by day from a
 * start date to an end date and cuts the days into seven-column lines, putting a spanning month
 * header line before each first-of-month and padding partial weeks with NullCells. A height array
 * per line is derived from that list and answers the pixel-size queries. Asking for a date outside
 * the built range rebuilds the whole list around that date and notifies listeners through
 * otherModified. A selection of cells and a selection of dates are mirrored into each other by
 * listeners, and ignoreSelectionEvent stops the echo.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.GridDataListener;
import ca.ralvivio.ofys.ui.controls.grid.GridSelection;
import ca.ralvivio.ofys.ui.controls.grid.Predicate;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.ofys.ui.controls.grid.SelectionListener;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CalendarGridData implements ICalendarGridData {
	
	
	
	private int startColumn;
	private int absoluteStartColumn, absoluteEndColumn;
	private int startLine;
	private int absoluteEndLine, absoluteStartLine;
	private LocalDate startDate; // Date in the [startLine][startColumn] case
	private LocalDate absoluteStartDate, absoluteEndDate;
	private final List<GridDataListener> listeners = new ArrayList<GridDataListener>();
	
	//Data
	private List<Cell[]> data;
	/**
	 * Pixel height of each line of data, at the same indices; fillLineHeight rebuilds it after
	 * every data rebuild.
	 */
	private int[] linesHeight;
	
	//Data variales
	private Cell[] line;
	/**
	 * Cursors of the build loop: the line being filled, its index in data, and the next date to
	 * place; they are only meaningful while fillData runs.
	 */
	private int lineIndex;
	private LocalDate runningDate;
	
	
	private Selection<Cell> gridSelection;
	private CalendarSelection calendarSelection;
	/**
	 * Raised while one selection is being finalized from the other, so the opposite listener
	 * returns instead of synchronizing back.
	 */
	boolean ignoreSelectionEvent;

	/**
	 * The selections must exist before fillData, because fillData ends by pruning and re-syncing
	 * them. Line heights are computed last because they are sized from the built data.
	 */
	public CalendarGridData(LocalDate startDate, LocalDate endDate) {
		
		this.absoluteStartDate = startDate;
		this.startDate = startDate;
		
		this.absoluteEndDate = endDate;
		
		this.startLine = 0;
		this.absoluteStartLine = 0;
		
		this.startColumn = this.absoluteStartColumn = 0;
		// Columns 0 to 6 are the seven days of a week.
		this.absoluteEndColumn = 6;
		
		
		// Create and add selection listeners
		this.gridSelection = new GridSelection<>(this);
		// Only cells that carry a date can be grid-selected, so NullCells and MonthCells are
		// refused.
		this.gridSelection.setSelectionPredicate(new Predicate<Cell>() {
			@Override
			public boolean evaluate(Cell item) {
				if (item != null && item instanceof CalendarCell) {
					if (((CalendarCell) item).getDate() != null) {
						return true;
					}
				}
				return false;
			}
		});
		this.calendarSelection = new CalendarSelection();
		this.calendarSelection.addListener(new SelectionListener() {
			@Override
			public void selectionChanged() {
				if (ignoreSelectionEvent) {
					return;
				}
				synchronizeCalendarSelectionToGridSelection();
			}
		});
		this.gridSelection.addListener(new SelectionListener() {
			@Override
			public void selectionChanged() {
				if (ignoreSelectionEvent) {
					return;
				}
				synchronizeGridSelectionToCalendarSelection();
			}
		});
		
		this.fillData(startDate, endDate);
		this.fillLineHeight();
	}

	/**
	 * Rebuilds the date selection from the date of each selected cell, then finalizes it with the
	 * echo suppressed.
	 */
	void synchronizeGridSelectionToCalendarSelection() {
		this.calendarSelection.clear();
		for (Cell cell : this.gridSelection) {
			this.calendarSelection.add(this.getDate(cell.getColumn(), cell.getLine()));
		}
		this.ignoreSelectionEvent = true;
		calendarSelection.finalizeSelection();
		this.ignoreSelectionEvent = false;
	}

	/**
	 * Mirror of the method above: re-adds the cell of each selected date to the grid selection,
	 * iterating over a copy of the date selection.
	 */
	void synchronizeCalendarSelectionToGridSelection() {
		this.gridSelection.clear();
		for (LocalDate localDate : this.calendarSelection.clone()) {
			this.gridSelection.add(this.getCell(localDate));
		}
		this.ignoreSelectionEvent = true;
		gridSelection.finalizeSelection();
		this.ignoreSelectionEvent = false;
	}
	
	/**
	 * startDate and endDate both inclusives
	 * @param startDate
	 * @param endDate
	 */
	private void fillData(final LocalDate startDate, final LocalDate endDate) {
		// data is replaced wholesale, so line indices taken before a rebuild no longer apply
		// afterward.
		data = new ArrayList<>();
		
		runningDate = startDate;
		lineIndex = 0;
		line = null;
		startLine = 0;
		// Each call appends one or two lines and moves runningDate past the days it placed, so the
		// loop ends once the end date has been placed.
		while (runningDate.before(endDate) || runningDate == endDate) {
			this.newCalendarLine();
		}
		this.absoluteEndLine = this.data.size() - 1;
		this.recomputeCalendarSelection();
	}

	/**
	 * Selected dates outside the rebuilt range are dropped first, so the getCell calls during the
	 * re-sync find every date already contained and do not trigger another rebuild.
	 */
	private void recomputeCalendarSelection() {
		Iterator<LocalDate> iterator = this.calendarSelection.iterator();
		while (iterator.hasNext()) {
			LocalDate date = iterator.next();
			if (!this.contains(date)) {
				iterator.remove();
			}
		}
		this.synchronizeCalendarSelectionToGridSelection();
		
		this.gridSelection.fireSelectionChanged();
		this.calendarSelection.fireSelectionChanged();
	}
	
	private void newCalendarLine() {
		if (runningDate.day == 1) {
			this.newCalendarStartLine();
		} else if (runningDate.day + 6 <= runningDate.getMonthEnd()) {
			this.newEmptyLine();
			for (int i = 0; i < 7; i++) {
				line[i] = new CalendarCell(i, lineIndex, runningDate);
				runningDate = runningDate.plusDay(1);
			}
		} else {
			this.newCalendarEndLine();
		}
	}

	private void newCalendarEndLine() {
		this.newEmptyLine();
		// Counts the days left in the month, including runningDate itself; day 27 of 30 gives 4.
		int diff = runningDate.getMonthEnd() - runningDate.day + 1;
		for (int i = 0; i < diff; i++) {
			line[i] = new CalendarCell(i, lineIndex, runningDate);
			runningDate = runningDate.plusDay(1);
		}
		for (int i = diff; i < 7; i++) {
			line[i] = new NullCell(i, lineIndex);
		}
	}

	private void newCalendarStartLine() {
		this.newMonthLine(runningDate);
		this.newEmptyLine();
		for (int i = 0; i < 7; i++) {
			// dayOfWeek runs from 1 to 7, so dayOfWeek - 1 leading columns stay empty before day
			// 1.
			if (i < runningDate.dayOfWeek - 1) {
				line[i] = new NullCell(i, lineIndex);
			} else {
				line[i] = new CalendarCell(i, lineIndex, runningDate);
				runningDate = runningDate.plusDay(1);
			}
		}
	}

	/**
	 * Only column 0 of a header line holds the MonthCell, which spans all seven columns. Columns
	 * 1-6 stay null, which is why month lines are always read through column 0.
	 */
	private void newMonthLine(LocalDate startDate) {
		this.absoluteEndLine++;
		this.newEmptyLine();
		line[0] = new MonthCell(0, lineIndex, 7, startDate.month, startDate.year);
	}
	
	/**
	 * Appends a fresh seven-slot line and points the build cursors at it.
	 */
	private void newEmptyLine() {
		this.line = new Cell[7];
		this.lineIndex = data.size();
		data.add(line);
	}
	
	private void fillLineHeight() {
		this.linesHeight = new int[this.data.size()];
		for (int i = 0; i < this.data.size(); i++) {
			this.linesHeight[i] = this.internal_getLineHeigth(i);
		}
	}
	
	/**
	 * Month header lines use MonthCell.height (30), and every other line is 50.
	 */
	private int internal_getLineHeigth(int line) {
		if (this.isMonthCellLine(line)) {
			return MonthCell.height;
		}
		return 50;
	}
		

	
	@Override
	public void setStartLine(final int startLine) {
		// Ignored when the value is unchanged or lies outside absoluteStartLine..absoluteEndLine;
		// in that case no event fires.
		if (startLine != this.startLine && startLine >= this.absoluteStartLine && startLine <= this.absoluteEndLine) {
			this.startLine = startLine;
			this.setStartDate(startLine);
			this.fireStartLineModified();
		}
	}
	
	/**
	 * A header line holds no dates, so the start date is taken from the line below it. The first
	 * date on a start line is day 1 of that month.
	 */
	private void setStartDate(int line) {
		if (this.isMonthCellLine(line)) { // Taking the next line...
			line++;
		}
		for (Cell cell : this.data.get(line)) {
			if (cell instanceof CalendarCell && ((CalendarCell) cell).getDate() != null) {
				this.startDate = ((CalendarCell) cell).getDate();
				break;
			}
		}
	}
	
	
	@Override
	public void setStartDate(LocalDate date) {
		// Extends first, so that getCell below can find the date in the rebuilt data.
		this.extendDataIfNeeded(date);

		if (this.startDate != date) {
			this.startDate = date;
			this.startLine = this.getCell(date).line;
			this.fireStartLineModified();
		}
	}
	
	
	/**
	 * Any extension rebuilds data from scratch, so the end line and heights are recomputed and
	 * listeners receive otherModified.
	 */
	private void extendDataIfNeeded(LocalDate date) {
		if (!this.contains(date)) {
			if (date.before(this.absoluteStartDate)) {
				this.extendPastFrom(date);
			} else if (date.after(this.absoluteEndDate)) {
				this.extendFutureTo(date);
			}
			
			this.absoluteEndLine = data.size() - 1;
			this.fillLineHeight();
			this.fireDataModified();
		}
	}
	
	/**
	 * The range test includes both absolute dates.
	 */
	private boolean contains(LocalDate date) {
		if (date == absoluteStartDate || date == absoluteEndDate 
				|| (date.after(absoluteStartDate) && date.before(absoluteEndDate))) {
			return true;
		}
		return false; 
	}
	
	/**
	 * The new range runs from the first of the date's month to the end of the month four months
	 * later; 15 March gives 1 March to 31 July. The previous range is discarded.
	 */
	private void extendPastFrom(final LocalDate date) {
		this.absoluteStartDate = date.withDay(1);
		this.absoluteEndDate = date.plusMonth(4);
		this.absoluteEndDate = absoluteEndDate.withDay(absoluteEndDate.getMonthEnd());
		this.fillData(absoluteStartDate, absoluteEndDate);
	}
	
	/**
	 * The new range ends at the end of the date's month and starts on day 1 four months earlier;
	 * 10 September gives 1 May to 30 September.
	 */
	private void extendFutureTo(final LocalDate date) {
		this.absoluteEndDate = date.withDay(date.getMonthEnd());
		this.absoluteStartDate = this.absoluteEndDate.plusMonth(-4).withDay(1);
		this.fillData(absoluteStartDate, absoluteEndDate);
	}
	
	/**
	 * Returns null for NullCells, month lines and null slots, because only a CalendarCell is
	 * matched.
	 */
	@Override
	public LocalDate getDate(final int column, final int line) {
		Cell cell = this.data.get(line)[column];
		if (cell instanceof CalendarCell) {
			return ((CalendarCell) cell).getDate();
		}
		return null;
	}
	
	@Override
	public Cell getCell(int column, int line) {
		// Only the upper bounds are checked here.
		if (column > this.absoluteEndColumn) {
			throw new IllegalArgumentException("column > absoluteEndColumn");
		}
		if (line > this.absoluteEndLine) {
			throw new IllegalArgumentException("line > absoluteEndLine");
		}
		// The single spanning cell of a month line answers for any column.
		if (this.isMonthCellLine(line)) {
			return data.get(line)[0];
		}
		return data.get(line)[column];
	}
	
	
	@Override
	public boolean isMonthCellLine(int line) {
		Cell cell = data.get(line)[0];
		if (cell != null && MonthCell.TYPE == cell.getType()) {
			return true;
		}
		return false;
	}
	
	@Override
	public CalendarCell getCell(final LocalDate date) {
		if (date == null) {
			throw new IllegalArgumentException("date cant be null");
		}
		this.extendDataIfNeeded(date);
		
		for (int line = 0; line < this.data.size(); line++) {
			for (Cell cell : this.data.get(line)) {
				if (cell instanceof CalendarCell && ((CalendarCell) cell).getDate() == date) {
					return (CalendarCell) cell;
				}
			}
		}
		return null;
	}
	
	@Override
	public MonthCell getMonthCell(LocalDate date) {
		if (date == null) {
			throw new IllegalArgumentException("date cant be null");
		}
		// Day 1 sits on the start line directly below its header, so walking upward from that
		// cell's line stops at the header as the first MonthCell found in column 0.
		date = date.withDay(1);
		this.extendDataIfNeeded(date);
		Cell cell = this.getCell(date);
		for (int i = cell.line; i >= this.absoluteStartLine; i--) {
			cell = this.data.get(i)[0];
			if (cell instanceof MonthCell) {
				return (MonthCell) cell;
			}
		}
		return null;
	}
	
	@Override
	public int getColumnWidth(int column) {
		return 75;
	}

	@Override
	public int getSumColumnWidth(int startColumn, int endCcolumn) {
		// Every column is 75 wide, so the span is (end - start) * 75 with end exclusive; columns 0
		// to 7 give 525.
		return (endCcolumn - startColumn) * this.getColumnWidth(0);
	}

	@Override
	public int getSumLineHeigth(int startLine, int endLine) {
		int sum = 0;
		for (int line = startLine; line < endLine; line++) {
			sum += this.linesHeight[line];
		}
		return sum;
	}

	@Override
	public int getLineHeigth(int line) {
		return this.linesHeight[line];
	}

	@Override
	public LocalDate getStartDate() {
		// Returns the date shown at startLine, not the first date of the built range.
		return this.startDate;
	}

	@Override
	public int getStartColumn() {
		return this.startColumn;
	}

	@Override
	public int getStartLine() {
		return this.startLine;
	}

	@Override
	public void setStartColumn(int startColumn) {
		if (startColumn != this.startColumn && startColumn >= this.absoluteStartColumn && startColumn <= this.absoluteEndColumn) {
			this.startColumn = startColumn;
			this.fireStartColumnModified();
		}
	}

	@Override
	public int getAbsoluteEndColumn() {
		return this.absoluteEndColumn;
	}

	@Override
	public int getAbsoluteEndLine() {
		return this.absoluteEndLine;
	}

	@Override
	public int getAbsoluteStartColumn() {
		return absoluteStartColumn;
	}

	@Override
	public int getAbsoluteStartLine() {
		return this.absoluteStartLine;
	}

	@Override
	public void addListener(GridDataListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(GridDataListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Sent after a data rebuild, through otherModified.
	 */
	public void fireDataModified() {
		for (GridDataListener listener : this.listeners) {
			listener.otherModified();
		}
	}
	
	public void fireStartLineModified() {
		for (GridDataListener listener : this.listeners) {
			listener.startLineModified();
		}
	}
	
	public void fireStartColumnModified() {
		for (GridDataListener listener : this.listeners) {
			listener.startColumnModified();
		}
	}

	@Override
	public Selection<Cell> getSelection() {
		return gridSelection;
	}

	@Override
	public CalendarSelection getCalendarSelection() {
		return calendarSelection;
	}
	
	public LocalDate getAbsoluteStartDate() {
		return this.absoluteStartDate;
	}
	
	public LocalDate getAbsoluteEndDate() {
		return this.absoluteEndDate;
	}
	
}
