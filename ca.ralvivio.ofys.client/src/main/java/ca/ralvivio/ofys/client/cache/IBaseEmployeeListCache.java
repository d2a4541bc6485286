/*
 * Returns a cached list of base employees for an employee id.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;

import java.util.List;

public interface IBaseEmployeeListCache {

	public List<XBaseEmployee> get(Integer empId);

}
