/*
 * Callback that receives the new inactive flag when it changes.
 */
package ca.ralvivio.ofys.ui.person;

public interface IInactiveListener {

	void InactiveChanged(boolean inactive);

}
