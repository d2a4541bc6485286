/*
 * Exposes the eform plugin's form cache through this interface, reading single forms by id or the
 * whole list. It holds no state of its own, and dispose clears the plugin's cache.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IEformCache;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.ui.eform.EFormPlugin;

import java.util.List;

public class EformCacheImpl implements IEformCache
{

	@Override
	public XBaseEform get(final int idEform)
	{
		return EFormPlugin.getDefault().getFormCache().getById(idEform);
	}

	@Override
	public List<XBaseEform> getAll()
	{
		return EFormPlugin.getDefault().getFormCache().getAll();
	}

	@Override
	public void dispose()
	{
		// The null checks let dispose return quietly when the plugin or its form cache is absent,
		// instead of throwing.
		if (EFormPlugin.getDefault() != null)
		{
			if (EFormPlugin.getDefault().getFormCache() != null)
			{
				EFormPlugin.getDefault().getFormCache().clear();
			}
		}
	}

}
