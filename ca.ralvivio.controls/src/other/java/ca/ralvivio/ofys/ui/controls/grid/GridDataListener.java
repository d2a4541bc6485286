/*
 * Change callbacks; DefaultGridData fires the two start-position ones from its setters.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface GridDataListener {

	public void startLineModified();

	public void startColumnModified();

	public void otherModified();
}
