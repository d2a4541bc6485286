/*
 * Describes a rectangular block of a grid by its top-left column and line plus its spans.
 * Ordering, equality and hashing depend only on that top-left position.
 */
package ca.ralvivio.ofys.ui.controls.grid;

/**
 * A cell of a Grid, at a column and line and spanning spanx columns and spany lines. Cells sort in
 * reading order: by line, then by column; two cells at the same place are equal.
 */
public class Cell implements Comparable<Cell> {

	public final int column;
	public final int line;
	public final int spanx;
	public final int spany;
	/**
	 * Compared by reference by the grids, so subclasses pass their own TYPE constant.
	 */
	private final String type;

	public Cell(int column, int line) {
		this(column, line, 1, 1, null);
	}

	public Cell(int column, int line, int spanx, int spany, String type) {
		this.column = column;
		this.line = line;
		this.spanx = spanx;
		this.spany = spany;
		this.type = type;
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public int getSpanx() {
		return spanx;
	}

	public int getSpany() {
		return spany;
	}

	public String getType() {
		return type;
	}

	@Override
	public int compareTo(Cell o) {
		if (line != o.line)
			return line < o.line ? -1 : 1;
		if (column != o.column)
			return column < o.column ? -1 : 1;
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Cell))
			return false;
		Cell other = (Cell) obj;
		// Spans and type are ignored, so two cells that start at the same place are equal even if
		// their sizes differ; this matches compareTo returning 0.
		return column == other.column && line == other.line;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal cells always get equal hashes.
		return 31 * line + column;
	}

	@Override
	public String toString() {
		return "Cell[" + column + "," + line + "]";
	}
}
