/*
 * Grid cell spanning one column and one line, built with the calendar type key and carrying the
 * date it shows. Cells without a date print only the base cell text; others add day-month-year.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.util1.date.LocalDate;

public class CalendarCell extends Cell {
    public final static String  TYPE = "calendar";
    public static final int height  = 50;
    public static final int width   = 75;
    private final LocalDate             date;
    
    public CalendarCell(int column, int line, LocalDate date) {
        super(column, line, 1, 1, CalendarCell.TYPE);
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }
    
    @Override
    public String toString() {
        LocalDate date = getDate();
        if (date == null)
            return super.toString();
        return String.format("%s %d-%d-%d", super.toString(), date.day, date.month, date.year);
    }
}
