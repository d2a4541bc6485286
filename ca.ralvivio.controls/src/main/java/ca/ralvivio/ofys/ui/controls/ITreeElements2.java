/*
 * Extends ITreeElements with handlers for a double-click on the element and a selection of it.
 */
package ca.ralvivio.ofys.ui.controls;

public interface ITreeElements2 extends ITreeElements {

	public void doDoubleClick();
	public void doSelect();
	
}
