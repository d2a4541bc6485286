/*
 * Lets a component be locked or unlocked and asked for its state.
 */
package ca.ralvivio.ofys.ui.appointment.control;

public interface Lockable {

	public void setLocked(final boolean isLocked);

	public boolean isLocked();

}
