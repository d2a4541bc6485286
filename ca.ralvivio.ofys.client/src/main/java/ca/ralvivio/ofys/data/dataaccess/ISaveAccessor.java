package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface ISaveAccessor {

    /**
     * Shared by most accessors; isNew distinguishes creating obj from updating it.
     */
    ReturnObject save(IDataObject obj, boolean isNew);

}
