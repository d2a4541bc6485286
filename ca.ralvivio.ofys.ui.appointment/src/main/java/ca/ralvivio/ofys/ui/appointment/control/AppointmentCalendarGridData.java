/*
 * Adapts a CalendarGridData2 for the appointment calendar. The grid covers the window from the
 * first day of the current month to the last day of the month three months ahead, and nearly every
 * ICalendarGridData call is forwarded to it unchanged. Per-date statistics and load state come
 * from the AppointmentMainController instead, and only while it reports itself usable. The object
 * listens to its own grid, so each line push makes it hand the grid's absolute start date to the
 * controller. dispose nulls both references, so any forwarding call made afterwards throws
 * NullPointerException.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarCell;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarGridData2;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarSelection;
import ca.ralvivio.ofys.ui.controls.calendar.grid.ICalendarGridData;
import ca.ralvivio.ofys.ui.controls.calendar.grid.MonthCell;
import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.GridDataListener;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.util1.date.LocalDate;

public class AppointmentCalendarGridData implements ICalendarGridData, GridDataListener {
	/**
	 * Owns the dates, layout, cells, selection and listener list; every grid query below is
	 * delegated here.
	 */
	private CalendarGridData2 calendarGridData;
	private AppointmentMainController controller;
	public AppointmentCalendarGridData(AppointmentMainController controller) {
		this.controller = controller;
		// The same count sets the window end and is passed as the grid's third constructor
		// argument.
		int nbMonthToPush = 3;
		LocalDate start = LocalDate.today().withDay(1);
		// If today is the 15th of month M, start is the 1st of M and end is the last day of M+3
		// (plusMonth lands on the 15th, then withDayEndOfMonth moves it to month end).
		LocalDate end = LocalDate.today().plusMonth(nbMonthToPush).withDayEndOfMonth();

		this.calendarGridData = new CalendarGridData2(start, end, nbMonthToPush);
		
		// Registering here is what makes linePushed run when the grid grows, which sends the
		// controller the new range start.
		calendarGridData.addListener(this);
	}

	@Override
	public void linePushed(boolean startLine, boolean endLine) {
		LocalDate first = calendarGridData.getAbsoluteStartDate();
		controller.getBaseAppointmentDate(first); // called for its loading side effect, the result is not used
	}

	/**
	 * Column pushes trigger no controller call.
	 */
	@Override
	public void columnPushed(boolean startColumn, boolean endColumn) {
	}

	// ICalendarGridData
	@Override
	public XBaseAppointmentDate getStatistic(LocalDate date) {
		// A null date or an unusable controller short-circuits to null before the controller is
		// reached, so callers get null both for "no data" and "not ready".
		if(date != null && getController().isUsable()) {
			return getController().getBaseAppointmentDate(date);
		}
		return null;
	}

	@Override
	public boolean isLoaded(LocalDate date) {
		// True only when the controller already caches that date; a null date or an unusable
		// controller gives false.
		if(date != null && getController().isUsable()) {
			return getController().isBaseAppointmentDateInCache(date);
		}
		return false;
	}



	@Override
	public void addListener(GridDataListener listener) {
		// Listeners go straight onto the inner grid, so they receive the same push events as this
		// object.
		calendarGridData.addListener(listener);
	}

	@Override
	public int getAbsoluteEndColumn() {
		return calendarGridData.getAbsoluteEndColumn();
	}

	@Override
	public int getAbsoluteEndLine() {
		return calendarGridData.getAbsoluteEndLine();
	}

	@Override
	public int getAbsoluteStartColumn() {
		return calendarGridData.getAbsoluteStartColumn();
	}

	@Override
	public int getAbsoluteStartLine() {
		return calendarGridData.getAbsoluteStartLine();
	}

	@Override
	public Cell getCell(int column, int line) {
		return calendarGridData.getCell(column, line);
	}

	@Override
	public CalendarCell getCell(LocalDate date) {
		return calendarGridData.getCell(date);
	}

	@Override
	public int getColumnWidth(int column) {
		return calendarGridData.getColumnWidth(column);
	}

	@Override
	public LocalDate getDate(int column, int line) {
		return calendarGridData.getDate(column, line);
	}

	@Override
	public int getLineHeigth(int line) {
		return calendarGridData.getLineHeigth(line);
	}

	@Override
	public MonthCell getMonthCell(LocalDate date) {
		return calendarGridData.getMonthCell(date);
	}

	@Override
	public LocalDate getStartDate() {
		return calendarGridData.getStartDate();
	}

	@Override
	public boolean isMonthCellLine(int line) {
		return calendarGridData.isMonthCellLine(line);
	}

	@Override
	public void removeListener(GridDataListener listener) {
		calendarGridData.removeListener(listener);
	}

	@Override
	public int getSumColumnWidth(int startColumn, int endColumn) {
		return calendarGridData.getSumColumnWidth(startColumn, endColumn);
	}

	@Override
	public int getSumLineHeigth(int startLine, int endLine) {
		return calendarGridData.getSumLineHeigth(startLine, endLine);
	}

	public AppointmentMainController getController() {
		return controller;
	}

	/**
	 * Rejects null with IllegalArgumentException; dispose is the only method shown that clears the
	 * controller.
	 */
	public void setController(AppointmentMainController controller) {
		if(controller == null) {
			throw new IllegalArgumentException();
		}
		this.controller = controller;
	}

	/**
	 * After this, getStatistic and isLoaded throw NullPointerException for a non-null date, and
	 * every delegating method throws.
	 */
	public void dispose() {
		this.controller = null;
		this.calendarGridData = null;
	}

	@Override
	public Selection<Cell> getSelection() {
		return calendarGridData.getSelection();
	}

	@Override
	public CalendarSelection getCalendarSelection() {
		return calendarGridData.getCalendarSelection();
	}

	@Override
	public LocalDate getAbsoluteStartDate() {
		return calendarGridData.getAbsoluteStartDate();
	}

	@Override
	public LocalDate getAbsoluteEndDate() {
		return calendarGridData.getAbsoluteEndDate();
	}

	@Override
	public void pushStartLine() {
		calendarGridData.pushStartLine();
	}

	@Override
	public void pushEndLine() {
		calendarGridData.pushEndLine();
	}

	@Override
	public void pushStartColumn() {
		calendarGridData.pushStartColumn();
	}

	@Override
	public void pushEndColumn() {
		calendarGridData.pushEndColumn();
	}
	
	@Override
	public boolean contains(Cell cell) {
		return calendarGridData.contains(cell);
	}
}
