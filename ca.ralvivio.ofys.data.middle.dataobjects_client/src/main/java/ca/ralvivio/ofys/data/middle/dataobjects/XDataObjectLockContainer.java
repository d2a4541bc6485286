package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * A container used to store the data object locked
 */
public class XDataObjectLockContainer extends XLockContainer<IDataObject>
{

    /**
     * Declares nothing of its own. It only fixes XLockContainer's element type to IDataObject.
     */
    private static final long serialVersionUID = 1L;

}
