/*
 * Returns a cached list of employees for an employee id.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;

import java.util.List;

public interface IEmployeeListCache {

	public List<XEmployee> get(Integer empId);

}
