/*
 * Declares two lookups, by id or by search text, each taking an ICallback and a result cap.
 */
package ca.ralvivio.ofys.data.dataaccess;

public interface ISearchTextAccessor {
	public void findFromId(int id, ICallback callback, int maxResults);
	
	public void findFromSearchText(int index, ICallback callback, int maxResults, String searchText);
}
