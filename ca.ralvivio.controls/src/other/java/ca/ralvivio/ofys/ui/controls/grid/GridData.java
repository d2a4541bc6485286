/*
 * Contract for the data behind a grid. It covers a scroll origin that listeners watch, absolute
 * bounds, cell lookup, and pixel sizes for single and summed lines and columns. It also exposes
 * the shared selection.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface GridData<T extends Cell> {

	public void addListener(GridDataListener listener);

	public void removeListener(GridDataListener listener);

	public int getStartLine();

	public void setStartLine(int line);

	public int getStartColumn();

	public void setStartColumn(int column);

	public int getAbsoluteStartLine();

	public int getAbsoluteEndLine();

	public int getAbsoluteStartColumn();

	public int getAbsoluteEndColumn();

	/**
	 * Column comes first and line second.
	 */
	public T getCell(int column, int line);

	public int getSumLineHeigth(int startLine, int endLine);

	public int getSumColumnWidth(int startColumn, int endColumn);

	public int getLineHeigth(int line);

	public int getColumnWidth(int column);

	public Selection<T> getSelection();
}
