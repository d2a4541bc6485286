/*
 * Mutable collection of favorite eforms keyed by int, with add, remove, membership check and
 * listing of all entries.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;

import java.util.List;

public interface IEformFavoriteCache {

	public void remove(int eformId);

	public boolean contains(int eformId);

	public void put(int i, XBaseEform xBaseEform);

	public List<XBaseEform> getAll();

	public void dispose();

}
