package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Grid data addressed by date as well as by column and line.
 */
public interface ICalendarGridData extends GridData<Cell>
{
    public LocalDate getStartDate();
    public CalendarCell getCell(LocalDate date);
    public LocalDate getDate(int column, int line);
    public boolean isMonthCellLine(int index);
    public MonthCell getMonthCell(LocalDate date);

    public CalendarSelection getCalendarSelection();
    
    
}
