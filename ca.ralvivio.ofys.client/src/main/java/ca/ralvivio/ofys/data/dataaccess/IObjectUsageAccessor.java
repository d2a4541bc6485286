/*
 * Marks a data object as in use or removes that mark. Both methods take an IDataObject and return
 * a ReturnObject.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IObjectUsageAccessor {

    ReturnObject removeObjectFromUsed(final IDataObject xDataObject);

    ReturnObject setObjectUsed(final IDataObject xDataObject);

}
