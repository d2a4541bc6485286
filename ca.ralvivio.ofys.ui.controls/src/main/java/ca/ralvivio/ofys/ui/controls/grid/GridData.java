/*
 * Contract for a grid model: a movable window of absolute line and column indices, pixel sizes per
 * line and per column with range sums, cell lookup, listener registration and a selection over its
 * cells.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface GridData<T extends Cell> {

	public void addListener(GridDataListener listener);

	public void removeListener(GridDataListener listener);

	public void pushStartLine();

	public void pushEndLine();

	public void pushStartColumn();

	public void pushEndColumn();

	public boolean contains(T cell);

	public int getAbsoluteStartLine();

	public int getAbsoluteEndLine();

	public int getAbsoluteStartColumn();

	public int getAbsoluteEndColumn();

	public T getCell(final int column, final int line);

	public int getSumLineHeigth(int startLine, int endLine);

	public int getSumColumnWidth(int startColumn, int endColumn);

	public int getLineHeigth(int line);

	public int getColumnWidth(int column);
	
	public Selection<T> getSelection();
}
