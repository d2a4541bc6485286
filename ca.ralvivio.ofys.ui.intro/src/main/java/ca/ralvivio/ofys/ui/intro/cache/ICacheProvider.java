/*
 * Contract for a provider that loads one type of object by id or by anchor id and reports which
 * lookup it supports.
 */
package ca.ralvivio.ofys.ui.intro.cache;

public interface ICacheProvider<A> {
	public enum CacheByType {
		ID, ID_ANCHOR
	}
	public CacheByType getCacheType();
	public A getById(Integer id) throws NotAvailableWayOfGettingCacheException;
	public A getByIdAnchor(Integer idAnchor) throws NotAvailableWayOfGettingCacheException;
	public Class<A> getProvideClass();
}
