/*
 * Returns the base employee list held in the person UI plugin's base employee cache.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IBaseEmployeeListCache;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.List;

public class BaseEmployeeListCacheImpl implements IBaseEmployeeListCache
{

	@Override
	public List<XBaseEmployee> get(final Integer idClient)
	{
		// The client id is not used, so every caller receives the same full list.
		return PersonUiPlugin.getDefault().getBaseEmployeeCache().getAll();
	}

}
