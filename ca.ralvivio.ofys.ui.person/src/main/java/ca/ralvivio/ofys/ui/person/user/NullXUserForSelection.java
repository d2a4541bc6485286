/*
 * Placeholder XUserForSelection whose ids are null, whose names and type are empty strings and
 * whose session is marked inactive, for use where no user is selected.
 */
package ca.ralvivio.ofys.ui.person.user;

import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;

public class NullXUserForSelection extends XUserForSelection
{
    private static final long serialVersionUID = 1L;

    public NullXUserForSelection()
    {
        super();

        this.personId = null;
        this.personName = "";
        this.personType = "";
        this.sessionIsActive = false;
        this.sessionSiteId = null;
        this.userId = null;
        this.userName = "";
    }
}
