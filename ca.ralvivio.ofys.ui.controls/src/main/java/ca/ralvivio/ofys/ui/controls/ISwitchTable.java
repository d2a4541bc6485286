/*
 * Table with an edition state that can be saved or cancelled, with listeners for changes to that
 * state.
 */
package ca.ralvivio.ofys.ui.controls;

public interface ISwitchTable {

	boolean isInEdition();

	boolean save();

	void cancel();

	void addListener(ISwitchTableListener iSwitchTableListener);

}
