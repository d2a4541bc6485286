/*
 * Callback fired after a grid model shifts its line or column window.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface GridDataListener {
	
	public void linePushed(boolean startSide, boolean endSide);

	public void columnPushed(boolean startSide, boolean endSide);

}
