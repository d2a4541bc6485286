/*
 * A selection of grid cells that can expand two corner cells into every cell between them in
 * reading order, line by line. It uses the grid data for cell lookup and for the absolute column
 * bounds. Its predicate rejects cells that are already present, so re-adding a selected cell
 * leaves lastSelectedItem where it was.
 */
package ca.ralvivio.ofys.ui.controls.grid;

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

    public GridSelection(GridData<T> data) {
        setSelectionPredicate(new Predicate<T>() {

            @Override
            public boolean evaluate(T cell) {
                // Rejecting a member keeps Selection.add from moving lastSelectedItem onto it.
                // super.add would already refuse the duplicate.
                if (contains(cell))
                    return false;
                return true;
            }
        });
        this.data = data;
    }

    @Override
    protected Collection<T> generateCollection(T from, boolean inclusiveFrom, T to, boolean inclusiveTo) {
        assert from != null && to != null;
        Collection<T> subSet;
        T start = from;
        T end = to;

        int compareTo = from.compareTo(to);

        // With equal endpoints, the result is empty only when both ends are exclusive; otherwise
        // it is a single-element list holding from.
        if (compareTo == 0) {
            if (!inclusiveFrom && !inclusiveTo) {
                subSet = Collections.emptyList();
            } else {
                ArrayList<T> cells = new ArrayList<T>();
                cells.add(from);
                return cells;
            }
        } else {
            // Swap so that start compares lower. from and to keep their roles for the inclusive
            // flags.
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

            if (startCellLine == endCellLine) {
                // On one line only the columns strictly between the endpoints are added, so
                // columns 1 and 4 give cells at 2 and 3.
                for (int column = startCellColumn + 1; column < endCellColumn; column++)
                    cells.add(data.getCell(column, startCellLine));
            } else {
                // Across several lines, the range wraps row by row. The first line runs from the
                // start column to the last column, middle lines are whole, and the last line runs
                // from the first column to the end column. Endpoints added twice are dropped by the set.
                for (int line = startCellLine; line <= endCellLine; line++) {
                    int startColumn, endColumn;
                    if (line == startCellLine) {
                        startColumn = startCellColumn;
                        endColumn = data.getAbsoluteEndColumn();
                    } else if (line == endCellLine) {
                        startColumn = data.getAbsoluteStartColumn();
                        endColumn = endCellColumn;
                    } else {
                        startColumn = data.getAbsoluteStartColumn();
                        endColumn = data.getAbsoluteEndColumn();
                    }
                    for (int column = startColumn; column <= endColumn; column++)
                        cells.add(data.getCell(column, line));
                }
            }

            if (inclusiveTo)
                cells.add(to);

            // A GridData implementation's getCell may return null. Such a gap is logged at SEVERE
            // and thrown here rather than failing later in Selection.add.
            for (T t : cells) {
                if (t == null) {
                    String message = String.format("from: %s i:%s to:%s i:%s", from, inclusiveFrom, to, inclusiveTo);
                    IllegalStateException e = new IllegalStateException("cannot return a null item " + message);
                    logger.log(Level.SEVERE, "Error", e);
                    throw e;
                }
            }
            subSet = cells;
        }

        return subSet;
    }

}
