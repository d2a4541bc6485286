package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;

/**
 * Represents someone that is not in the user list
 *
 */
public final class SOXBaseUser extends XBaseUser {
	private static final long serialVersionUID = 1L;
	
	public SOXBaseUser() {
		// Every instance has id -2 and text "S/O", so getUserById(-2) finds it.
		setId(-2);
		setText("S/O");
		isActive = true;
	}
}
