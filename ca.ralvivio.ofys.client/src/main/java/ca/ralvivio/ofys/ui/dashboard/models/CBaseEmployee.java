/*
 * Client-side employee model that adds an employee type to CBasePerson; a null source gets the
 * AUTRE type.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;

public class CBaseEmployee extends CBasePerson {

	public XEmployeeType employeeType;
	
    public CBaseEmployee(XBaseEmployee emp) {
    	super(emp);
        // Set after the super call so the name reports this subclass.
        className = CBaseEmployee.class.getSimpleName();
    	this.employeeType = emp == null ? XEmployeeType.AUTRE : emp.employeeType;
    }

    public static CBaseEmployee xToC(final XBaseEmployee x) {
    	return x == null ? null : new CBaseEmployee(x);
    }

}
