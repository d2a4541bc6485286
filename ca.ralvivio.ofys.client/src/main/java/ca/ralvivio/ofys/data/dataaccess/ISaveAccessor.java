package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface ISaveAccessor {

    /**
     * Shared by most accessors; the askQuestion flag is sent along with obj.
     */
    ReturnObject save(IDataObject obj, boolean askQuestion);

}
