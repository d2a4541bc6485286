package ca.ralvivio.ofys.data.dataaccess;

import java.util.Map;

/**
 * This accessor must be used if you want to store some very small data corresponding to an 
 * identifier under a given namespace
 */
public interface IKeysetAccessor {
	/**
	 * Entries are scoped by i_namespace, so the same identifier in two namespaces names two
	 * separate entries.
	 */
	public String  get(String i_namespace, String i_identifier);
	/**
	 * Returns nothing, so this method gives the caller no success value.
	 */
	public void    put(String i_namespace, String i_identifier, String i_tag);
	public void delete(String i_namespace, String i_identifier);
	/**
	 * Returns all entries of a single namespace as a String-to-String map.
	 */
	public Map<String, String> list(String i_namespace);
}
