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

    /**
     * First and last dates the grid holds so far.
     */
    public LocalDate getAbsoluteStartDate();
    public LocalDate getAbsoluteEndDate();

    /**
     * What the grid knows of the date (day statistics for instance); a plain calendar knows
     * nothing.
     */
    public default Object getStatistic(LocalDate date)
    {
        return null;
    }

    /**
     * Whether the date's data is already at hand; a plain calendar has nothing to load.
     */
    public default boolean isLoaded(LocalDate date)
    {
        return true;
    }
    
    
}
