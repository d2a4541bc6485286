/*
 * Common contract for the exact, prefix and suffix matchers: text matching plus a length-and-hash
 * comparison.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.match;

public interface StringMatch
{
  public boolean match(final String s);

  public boolean match(final int length, final int hashName);

  public int getLength();

  public int getHashName();

  @Override
  public String toString();
}
