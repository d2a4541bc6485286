package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;

/**
 * Placeholder XBaseUser with id -1, empty text, marked active.
 */
public final class NullXBaseUser extends XBaseUser {

    private static final long serialVersionUID = 1L;

    /**
     * Default CTor
     */
    public NullXBaseUser() {

        super();

        // Fixed id -1, empty text and active state; every instance carries the same values.
        this.setId(-1);

        this.setText("");
        this.isActive = true;

    }

}
