/*
 * Callback invoked when a switch table's edition state changes.
 */
package ca.ralvivio.ofys.ui.controls;

public interface ISwitchTableListener {

	void editionStateChanged();

}
