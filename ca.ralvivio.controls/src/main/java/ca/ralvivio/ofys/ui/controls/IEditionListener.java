/*
 * Declares a callback that receives whether editing is active and whether the data is dirty.
 */
package ca.ralvivio.ofys.ui.controls;

public interface IEditionListener {

	public void editionStateChanged(boolean inEdition, boolean dirty);
	
}
