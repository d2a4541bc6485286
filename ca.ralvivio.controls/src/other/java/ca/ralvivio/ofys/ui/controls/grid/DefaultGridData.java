/*
 * Grid data of fixed size in which every line and column is 75 pixels. It holds the absolute
 * bounds, the scroll origin (start line and column) and a current line, and it builds cells on
 * demand. Moving the start line or column notifies each registered listener. It creates its own
 * GridSelection over itself, so drag ranges are expanded through getCell and the absolute column
 * bounds here.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import java.util.ArrayList;
import java.util.List;

public final class DefaultGridData implements GridData<Cell> {

    private int startLine;
    private int endLine;
    private int startColumn;
    private int endColumn;
    private final int absoluteStartLine;
    private final int absoluteEndLine;
    private final int absoluteStartColumn;
    private final int absoluteEndColumn;
    private final List<GridDataListener> listeners;
    private final Selection<Cell> selection;
    private int currentLine;

    public DefaultGridData(int nbLine, int nbColumn) {

        // init data
        startLine = 0;
        endLine = 1;
        startColumn = 0;
        endColumn = 1;
        currentLine = 0;

        // process
        listeners = new ArrayList<GridDataListener>();

        assert nbLine > 0 && nbColumn > 0;
        absoluteStartLine = 0;
        absoluteEndLine = nbLine - 1;
        absoluteStartColumn = 0;
        absoluteEndColumn = nbColumn - 1;

        // The visible end starts at the absolute end, so the whole grid is covered, and no method
        // here moves it later.
        endLine = absoluteEndLine;
        endColumn = absoluteEndColumn;

        // GridSelection's constructor only stores the reference, so the partly built object is not
        // read yet.
        selection = new GridSelection<Cell>(this);
    }

    public int getEndColumn() {
        return this.endColumn;

    }

    public int getEndLine() {
        return this.endLine;
    }

    @Override
    public int getStartColumn() {
        return this.startColumn;
    }

    @Override
    public int getStartLine() {
        return this.startLine;

    }

    @Override
    public void addListener(GridDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(GridDataListener listener) {
        listeners.remove(listener);
    }

    private void fireStartLineModified() {
        for (GridDataListener listener : listeners) {
            listener.startLineModified();
        }
    }

    private void fireStartColumnModified() {
        for (GridDataListener listener : listeners) {
            listener.startColumnModified();
        }
    }

    public int getCurrentLine() {
        return this.currentLine;
    }

    public void setCurrentLine(int line) {
        this.currentLine = line;
    }

    @Override
    public Cell getCell(int column, int line) {
        // Builds a new Cell on every call with no bounds check, so out-of-range indexes still
        // yield a cell.
        return new Cell(column, line);
    }

    @Override
    public int getAbsoluteEndColumn() {
        return absoluteEndColumn;
    }

    @Override
    public int getAbsoluteEndLine() {
        return absoluteEndLine;
    }

    @Override
    public int getAbsoluteStartColumn() {
        return absoluteStartColumn;
    }

    @Override
    public int getAbsoluteStartLine() {
        return absoluteStartLine;
    }

    @Override
    public void setStartColumn(int column) {
        // There is no clamping against the absolute bounds. Listeners are notified after the field
        // changes, so they read the new value.
        this.startColumn = column;
        fireStartColumnModified();
    }

    @Override
    public void setStartLine(int line) {
        this.startLine = line;
        fireStartLineModified();
    }

    @Override
    public int getColumnWidth(int column) {
        return 75;
    }

    @Override
    public int getLineHeigth(int line) {
        return 75;
    }

    @Override
    public int getSumColumnWidth(int startColumn, int endColumn) {
        // Counts columns from start up to but not including end: (2, 5) gives 3 × 75 = 225. If end
        // is before start, the sum is negative.
        return (endColumn - startColumn) * 75;
    }

    @Override
    public int getSumLineHeigth(int startLine, int endLine) {
        return (endLine - startLine) * 75;
    }

    @Override
    public Selection<Cell> getSelection() {
        return selection;
    }

}
