/*
 * Fills the employee_type field with the value of the logged-in user's employee type. It goes from
 * the global session to its user, takes that user's base person id, and loads the person through
 * the person plugin controller. The type is read only when that person is an XBaseEmployee. Any
 * missing link in the chain yields an empty string.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;

public class EmployeeTypeAC extends AutoCompleteFix {

	public EmployeeTypeAC(EFormAutoComplete eformAutoComplete) {
		super("employee_type", eformAutoComplete);
	}

	@Override
	public String complete() {
		XSession s = Application.get().getGlobalInstances().getSession();
		if (s != null) {
			XUser u = s.getUser();
			if (u != null) {
				Integer baseId = u.getBasePerson();
				if (baseId != null) {
					// A null person also fails the instanceof test below, so it falls through to
					// the empty string with no separate null check.
					XBasePerson basePerson = Application.get().getPersonPluginController().getBasePersonByIdPerson(baseId);
					if (basePerson instanceof XBaseEmployee) {
						XBaseEmployee employee = (XBaseEmployee) basePerson;
						XEmployeeType employeeType = employee.getEmployeeType();
						if (employeeType != null) {
							// String.valueOf turns the type's value into text, for example a value
							// of 3 becomes "3".
							return String.valueOf(employeeType.value);
						}
					}
				}
			}
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met l'id du type d'employe de la session dans le champ employee_type";
	}

}
