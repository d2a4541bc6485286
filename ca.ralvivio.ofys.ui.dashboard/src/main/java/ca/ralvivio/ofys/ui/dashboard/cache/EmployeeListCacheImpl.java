/*
 * Returns the employee list held in the person UI plugin's employee cache.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IEmployeeListCache;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.List;

public class EmployeeListCacheImpl implements IEmployeeListCache
{

	@Override
	public List<XEmployee> get(final Integer idClient)
	{
		// The client id is ignored, so all callers receive the same full list.
		return PersonUiPlugin.getDefault().getEmployeeCache().getAll();
	}

}
