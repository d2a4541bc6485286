package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Grid data made of month header lines and seven-day week lines, addressable by date.
 */
public interface ICalendarGridData extends GridData<Cell>{
	
	LocalDate getStartDate();
	
	/**
	 * Looking up a date can rebuild the lines, changing line indices.
	 */
	CalendarCell getCell(LocalDate date);
	
	/**
	 * Set the startLine from the give date.
	 * If date is not found, the date data will be extended.
	 */
	void setStartDate(LocalDate date);
	
	LocalDate getDate(int column, int line);
	
	boolean isMonthCellLine(int line);
	
	MonthCell getMonthCell(LocalDate date);

	CalendarSelection getCalendarSelection();

}
