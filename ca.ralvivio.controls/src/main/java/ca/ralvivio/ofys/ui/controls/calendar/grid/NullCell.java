/*
 * Placeholder one-by-one cell, tagged with its own type string, that fills grid positions holding
 * no day.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;

public class NullCell extends Cell {
	
	public static String TYPE = "nullCell";
	
	public static int height = 50;
	public static int width  = 75;

	public NullCell(int column, int line) {
		super(column, line, 1, 1, TYPE);
	}

}
