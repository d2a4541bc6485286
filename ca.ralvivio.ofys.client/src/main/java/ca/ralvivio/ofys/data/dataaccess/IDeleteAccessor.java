package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

/**
 * Shared by the employee, facility, fax and generic report accessors, which all extend it.
 */
public interface IDeleteAccessor {
	/**
	 * i_askQuestion is passed to the implementation, which decides its effect.
	 */
	public ReturnObject delete(IDataObject i_object, boolean i_askQuestion);
}
