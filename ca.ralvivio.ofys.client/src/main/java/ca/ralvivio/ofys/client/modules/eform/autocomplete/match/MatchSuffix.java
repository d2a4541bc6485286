/*
 * Suffix matcher: match(String) accepts any non-null string that ends with the stored text, and
 * toString adds a leading star, so "xyz" prints as "*xyz".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.match;

public class MatchSuffix implements StringMatch
{
  private final String name;
  private final int    length;
  private final int    hashName;

  public MatchSuffix(final String name)
  {
    this.name = name;
    this.length = name.length();
    this.hashName = name.hashCode();
  }

  @Override
  public boolean match(final String s)
  {
    return s != null && s.endsWith(name);
  }

  /**
   * Compares only the stored length and hash, so a string that merely ends with the pattern does
   * not pass here.
   */
  @Override
  public boolean match(int l, int h)
  {
    return l == length && h == hashName;
  }

  @Override
  public String toString()
  {
    return "*" + name;
  }

  @Override
  public int getLength()
  {
    return length;
  }

  @Override
  public int getHashName()
  {
    return hashName;
  }
}
