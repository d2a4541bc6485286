/*
 * Selection of grid cells that expands two end cells into all cells between them, using the bounds
 * and cells of the GridData given at construction. Its predicate accepts a cell only while
 * contains reports it absent.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.util1.PredicateA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GridSelection<T extends Cell> extends Selection<T> {

	private static final Logger logger = Logger.getLogger(GridSelection.class.getName());

	private static final long serialVersionUID = 1L;

	private final GridData<T> data;

	public GridSelection(final GridData<T> data) {
		super.setSelectionPredicate(new PredicateA<T>() {
			@Override
			public boolean evaluate(T t) {
				return (GridSelection.this.contains(t)) ? false : true;
			}
		});
		this.data = data;
	}

	@Override
	protected Collection<T> generateCollection(final T from, final boolean inclusiveFrom, final T to, final boolean inclusiveTo) {
		assert (from != null && to != null);

		T start = from;
		T end = to;
		// compareTo reorders the ends so the walk runs from the lower cell to the higher one; from
		// and to keep their own places at the list ends.
		int compareTo = from.compareTo(to);
		if (compareTo == 0) {
			if (!inclusiveFrom && !inclusiveTo) {
				return Collections.emptyList();
			}
			else {
				List<T> cells = new ArrayList<T>();
				cells.add(from);
				return cells;
			}
		}
		if (compareTo > 0) {
			start = to;
			end = from;
		}
		List<T> cells = new ArrayList<T>();
		if (inclusiveFrom) {
			cells.add(from);
		}

		int startCellColumn = start.getColumn();
		int endCellColumn = end.getColumn();
		int startCellLine = start.getLine();
		int endCellLine = end.getLine();
		// On a single line, only the columns strictly between the ends are generated: columns 1
		// and 4 yield columns 2 and 3.
		if (startCellLine == endCellLine) {
			for (int column = startCellColumn + 1; column < endCellColumn; column++) {
				cells.add(this.data.getCell(column, startCellLine));
			}
		} else {
			// Across lines, the first line runs from the start column to the window's last column.
			// Middle lines span the whole window. The last line runs from the window's first
			// column to the end column.
			for (int line = startCellLine; line <= endCellLine; line++) {
				int startColumn;
				int endColumn;
				if (line == startCellLine) {
					startColumn = startCellColumn;
					endColumn = this.data.getAbsoluteEndColumn();
				} else if (line == endCellLine) {
					startColumn = this.data.getAbsoluteStartColumn();
					endColumn = endCellColumn;
				} else {
					startColumn = this.data.getAbsoluteStartColumn();
					endColumn = this.data.getAbsoluteEndColumn();
				}
				for (int column = startColumn; column <= endColumn; column++) {
					cells.add(this.data.getCell(column, line));
				}
			}
		}
		if (inclusiveTo) {
			cells.add(to);
		}

		// A null cell, whether from getCell or an end, is logged and raised as
		// IllegalStateException rather than returned.
		for (T t : cells) {
			if (t == null) {
				String message = String.format("from: %s i:%s to:%s i:%s", from, inclusiveFrom, to, inclusiveTo);
				IllegalStateException e = new IllegalStateException("cannot return a null item " + message);
				logger.log(Level.SEVERE, "Error", e);
				throw e;
			}
		}

		return cells;
	}

}
