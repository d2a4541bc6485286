/*
 * Grid model with a fixed-size window of absolute line and column indices that shifts in steps of
 * 10, uniform 75-pixel cells, and a GridSelection bound to it. Each shift moves both ends of the
 * window, so its size never changes. Every registered listener is then notified with both side
 * flags true. Cells are created on demand and are not stored.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.RangeNotation;

import java.util.ArrayList;
import java.util.List;

public final class DefaultGridData implements GridData<Cell> {

	private int absoluteStartLine;

	private int absoluteEndLine;

	private int absoluteStartColumn;

	private int absoluteEndColumn;

	private List<GridDataListener> listeners = new ArrayList<GridDataListener>();

	private Selection<Cell> selection;

	public DefaultGridData(final int nbLine, final int nbColumn) {
		assert (nbLine > 0 && nbColumn > 0);
		this.absoluteStartLine = 0;
		this.absoluteEndLine = nbLine - 1;
		this.absoluteStartColumn = 0;
		this.absoluteEndColumn = nbColumn - 1;
		// The selection receives this model and later reads the window bounds and cells through
		// it.
		this.selection = new GridSelection<Cell>(this);
	}

	@Override
	public void addListener(final GridDataListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(final GridDataListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public Cell getCell(final int column, final int line) {
		return new Cell(column, line);
	}

	@Override
	public void pushStartLine() {
		this.absoluteStartLine = this.absoluteStartLine - 10;
		this.absoluteEndLine = this.absoluteEndLine - 10;
		for (GridDataListener listener : this.listeners) {
			listener.linePushed(true, true);
		}
	}

	@Override
	public void pushEndLine() {
		this.absoluteStartLine = this.absoluteStartLine + 10;
		this.absoluteEndLine = this.absoluteEndLine + 10;
		for (GridDataListener listener : this.listeners) {
			listener.linePushed(true, true);
		}
	}

	@Override
	public void pushStartColumn() {
		this.absoluteStartColumn = this.absoluteStartColumn - 10;
		this.absoluteEndColumn = this.absoluteEndColumn - 10;
		for (GridDataListener listener : this.listeners) {
			listener.columnPushed(true, true);
		}
	}

	@Override
	public void pushEndColumn() {
		this.absoluteStartColumn = this.absoluteStartColumn + 10;
		this.absoluteEndColumn = this.absoluteEndColumn + 10;
		for (GridDataListener listener : this.listeners) {
			listener.columnPushed(true, true);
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
		return this.absoluteStartColumn;
	}

	@Override
	public int getAbsoluteStartLine() {
		return this.absoluteStartLine;
	}

	@Override
	public int getColumnWidth(final int column) {
		return 75;
	}

	@Override
	public int getLineHeigth(final int line) {
		return 75;
	}

	@Override
	public int getSumColumnWidth(final int startColumn, final int endColumn) {
		// The end index is exclusive in this sum: (2, 5) gives 3 times 75, which is 225 pixels,
		// and equal indices give 0.
		return (endColumn - startColumn) * 75;
	}

	@Override
	public int getSumLineHeigth(final int startLine, final int endLine) {
		return (endLine - startLine) * 75;
	}

	@Override
	public Selection<Cell> getSelection() {
		return this.selection;
	}

	@Override
	public boolean contains(final Cell cell) {
		if (cell == null) {
			return false;
		}
		// Both ranges are closed, so cells on the first or last line or column of the window count
		// as inside.
		if (!new IntegerRange(this.absoluteStartLine, this.absoluteEndLine, RangeNotation.CLOSED).contains(cell.line)) {
			return false;
		}
		if (!new IntegerRange(this.absoluteStartColumn, this.absoluteEndColumn, RangeNotation.CLOSED).contains(cell.column)) {
			return false;
		}
		return true;
	}

}
