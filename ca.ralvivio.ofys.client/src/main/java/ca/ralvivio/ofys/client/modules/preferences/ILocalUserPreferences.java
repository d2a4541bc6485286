/*
 * Declares a local string-keyed settings store with string lookup, string and Integer writes, a
 * page-size getter and disposal.
 */
package ca.ralvivio.ofys.client.modules.preferences;

public interface ILocalUserPreferences
{
  public String get(String propName);

  public void put(String propName, String value);

  public void put(String propName, Integer value);

  public int getNB_RESULT_BY_PAGE();

  public void dispose();
}
