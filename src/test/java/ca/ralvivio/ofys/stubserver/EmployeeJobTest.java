/*
 * Exercises employee search, load and creation through the employee accessor after an admin login.
 * find builds a criteria of name text and non-deleted employees, and casts the answer to an array.
 * One test checks that a two-word partial search finds the seeded employee, and that loading it in
 * full gives its type and user. The other saves a new employee and finds it again by its lowercase
 * last name.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IEmployeeAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

/**
 * Search employees and create one, through the accessor the employee screens use
 * (IEmployeeAccessor, as EmployeeSearchComposite and EmployeeMultiEditor call it through
 * EmployeeAccessorClient), against the stand-in server.
 */
public class EmployeeJobTest extends StubServerTest
{
	private static IEmployeeAccessor employees;

	@BeforeClass
	public static void logInAndJoinAccessor() throws Exception
	{
		logInAsAdmin();
		employees = application.getDataAccessors().getEmployeeAccessor();
	}

	private static XBaseEmployee[] find(final String name)
	{
		final XEmployeeCriteria criteria = new XEmployeeCriteria();
		criteria.name = name;
		// Boolean.FALSE asks for employees not marked deleted.
		criteria.deleted = Boolean.FALSE;
		return (XBaseEmployee[]) employees.find(criteria).getObj();
	}

	@Test
	public void searchFindsTheSecretaryWithHerUser()
	{
		// Two partial words are expected to match exactly one employee, whose person id is 2.
		final XBaseEmployee[] found = find("roy bru");
		assertEquals(1, found.length);
		assertEquals(Integer.valueOf(2), found[0].getIdPerson());
		// The search gives base records only; getEmployee with the found id loads the full
		// employee with its type and user.
		final XEmployee full = (XEmployee) employees.getEmployee(found[0].getId(), false).getObj();
		assertEquals(XEmployeeType.SECRETAIRE, full.getEmployeeType());
		assertEquals("secretaire", full.user.name);
	}

	@Test
	public void newEmployeeSavedGetsAnIdAndIsFound()
	{
		final XEmployee e = new XEmployee();
		e.initialize();
		e.lastName = "Fortin";
		e.firstName = "Marc";
		e.setEmployeeType(XEmployeeType.COMPTABLE);
		// The copy returned in the ReturnObject, not e, is the one checked for the new id.
		final ReturnObject saved = employees.save(e, false);
		final XEmployee stored = (XEmployee) saved.getObj();
		assertNotNull(stored.getId());
		// The search is given the last name in lowercase, and the test expects it to find the
		// saved employee with the same id and type.
		final XBaseEmployee[] found = find("fortin");
		assertEquals(1, found.length);
		assertEquals(stored.getId(), found[0].getId());
		assertEquals(XEmployeeType.COMPTABLE, found[0].getEmployeeType());
	}
}
