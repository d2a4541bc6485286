/*
 * Maps favorite-eform operations onto the eform plugin's favorites cache, which holds all the
 * state. Adding, removing, membership checks and listing all go straight to that cache, and
 * dispose clears it.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IEformFavoriteCache;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.ui.eform.EFormPlugin;

import java.util.List;

public class EformFavoriteCacheImpl implements IEformFavoriteCache
{

	@Override
	public void remove(final int idEform)
	{

		EFormPlugin.getDefault().getFormFavCache().remove(idEform);
	}

	@Override
	public void put(final int idEform, final XBaseEform value)
	{
		// Removing the id before adding makes put replace the entry for this eform, not append to
		// it.
		EFormPlugin.getDefault().getFormFavCache().remove(idEform);
		EFormPlugin.getDefault().getFormFavCache().add(value);
	}

	@Override
	public List<XBaseEform> getAll()
	{
		return EFormPlugin.getDefault().getFormFavCache().getAll();
	}

	@Override
	public void dispose()
	{
		// The null guards let dispose do nothing when the plugin or its favorites cache is absent,
		// instead of throwing.
		if (EFormPlugin.getDefault() != null)
		{
			if (EFormPlugin.getDefault().getFormFavCache() != null)
			{
				EFormPlugin.getDefault().getFormFavCache().clear();
			}
		}
	}

	@Override
	public boolean contains(final int idEform)
	{
		return EFormPlugin.getDefault().getFormFavCache().contains(idEform);
	}

}
