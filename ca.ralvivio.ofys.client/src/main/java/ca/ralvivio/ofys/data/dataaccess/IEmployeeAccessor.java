/*
 * Adds employee lookups by criteria, by employee id or by person id to the shared save and delete
 * contracts, and the single lookups each take a boolean flag.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IEmployeeAccessor extends ISaveAccessor,  IDeleteAccessor {
	public ReturnObject find(XEmployeeCriteria i_instance);
	public ReturnObject findEmployeeTypeInUse();
	public ReturnObject getEmployee(int i_employeeId, boolean i_fastMode);
	public ReturnObject getEmployeeByIdPerson(int i_idPerson, boolean i_fast);
}
