/*
 * A month header cell spanning spanx columns and one line. CalendarGridData2 places one at column
 * 0 of each month's header line, and MonthCellRenderer paints it and stores its label.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;

import org.eclipse.swt.graphics.Rectangle;

public final class MonthCell extends Cell
{
    /**
     * isMonthCellLine compares a cell's type with this value to spot header lines.
     */
    public static String TYPE    = "monthMarginCell";
    /**
     * Row height that CalendarGridData2 gives to header lines.
     */
    public static int    height =30;
    public static int    width  =75;
    
    /**
     * MonthCellRenderer subtracts 1 before calling DateUtil.toMonthString.
     */
    private final int    month;
    private final int    year;
    private Rectangle    monthMenuRect;
    /**
     * Written by MonthCellRenderer on each render.
     */
    private String       textMonth;

    public MonthCell(int column, int line, int spanx, int month, int year)
    {
        super(column, line, spanx, 1, TYPE);
        this.month = month;
        this.year = year;
    }

    final public int getMonth()
    {
        return this.month;
    }

    final public int getYear()
    {
        return this.year;
    }

    final public Rectangle getMonthMenuRect()
    {
        return monthMenuRect;
    }

    final public void setMonthMenuRect(Rectangle monthMenuRect)
    {
        this.monthMenuRect = monthMenuRect;
    }
    final public String getTextMonth()
    {
        return this.textMonth;
    }
    final public void setTextMonth(String textMonth)
    {
        this.textMonth=textMonth;
    }

}
