/*
 * Header cell that marks where a month starts in the calendar grid. It carries the month (1-based)
 * and the year and spans spanx columns of a single line.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;

public class MonthCell extends Cell {
	
	public static String TYPE = "monthMarginCell";
	
	public static int height = 30;
	public static int width  = 75;
	
	
	private final int month;  // month is a natural number (1 = January)
	private final int year;
	
	public MonthCell(int column, int line, int spanx, int month, int year) {
		super(column, line, spanx, 1, TYPE);
		this.month = month;
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
	
}
