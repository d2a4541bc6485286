/*
 * Declares an autocomplete contract that fills a map of named values, answers a boolean per key
 * and supplies two text descriptions.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import java.util.Map;

public interface IComplexAutoComplete {

	public void complete(Map<String, Object> values);

	public boolean toComplete(String key);

	public String getDescription();

	public String toString2();
}
