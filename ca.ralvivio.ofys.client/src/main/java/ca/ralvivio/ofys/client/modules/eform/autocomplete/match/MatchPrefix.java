/*
 * Prefix matcher: match(String) accepts any non-null string that starts with the stored text, and
 * toString adds a trailing star, so "abc" prints as "abc*".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.match;

public class MatchPrefix implements StringMatch
{
  private String  name;
  private final int length;
  private final int hashName;

  public MatchPrefix(final String name)
  {
    this.name = name;
    this.length = name.length();
    this.hashName = name.hashCode();
  }

  @Override
  public boolean match(final String s)
  {
    return s != null && s.startsWith(name);
  }

  @Override
  public String toString()
  {
    return name + "*";
  }

  /**
   * Compares the pattern's own length and hash, not the prefix relation, so "abc" passes with (3,
   * "abc".hashCode()) but not with the values of "abcd".
   */
  @Override
  public boolean match(int l, int h)
  {
    return l == length && h == hashName;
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
