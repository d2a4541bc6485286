/*
 * Gives the dashboard synchronous employee lookups and saves through the application's employee
 * data accessor, casting each ReturnObject payload straight to the expected employee type.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IEmployeeAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.List;

public class EmployeeSyncAccessor extends AbstractDashboardAccessorClient {
	private final IEmployeeAccessor accessor = Application.get().getDataAccessors().getEmployeeAccessor();

	public List<XEmployeeType> findEmployeeTypeInUse() {
		ReturnObject response = accessor.findEmployeeTypeInUse();
		return (List<XEmployeeType>) response.getObj();
	}

	public List<XEmployee> find(XEmployeeCriteria bcriteria) {
		ReturnObject response = accessor.find(bcriteria);
		return (List<XEmployee>) response.getObj();
	}

	public XBaseEmployee getBaseById(Integer id) {
		// Base and full lookups share getEmployee and differ only in the boolean: true here is
		// cast to XBaseEmployee, and false in getById to XEmployee; the by-person pair follows the
		// same rule.
		ReturnObject response = accessor.getEmployee(id, true);
		return (XBaseEmployee) response.getObj();
	}

	public XEmployee getById(Integer id) {
		ReturnObject response = accessor.getEmployee(id, false);
		return (XEmployee) response.getObj();
	}

	public XBaseEmployee getBaseByIdPerson(Integer idPerson) {
		ReturnObject r = accessor.getEmployeeByIdPerson(idPerson, true);
		return (XBaseEmployee) r.getObj();
	}

	public XEmployee getByIdPerson(Integer idPerson) {
		ReturnObject r = accessor.getEmployeeByIdPerson(idPerson, false);
		return (XEmployee) r.getObj();
	}

	public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
		// Forwards askQuestion to the inherited save together with this class's employee accessor.
		return super.save(dataObject, askQuestion, accessor);
	}
}
