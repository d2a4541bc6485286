/*
 * Read access to cached eforms, one by id or all, plus dispose.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;

import java.util.List;

public interface IEformCache {

	public XBaseEform get(int id);

	public List<XBaseEform> getAll();

	public void dispose();
}
