/*
 * Exact string matcher: match(String) requires equality with the stored text, while match(int,int)
 * compares only the cached length and String.hashCode of that text.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.match;

public class MatchFix implements StringMatch
{
  private String  name;
  private final int length;
  private final int hashName;

  /**
   * A null name throws NullPointerException here, because the length and hash are taken at once.
   */
  public MatchFix(final String name)
  {
    this.name = name;
    this.length = name.length();
    this.hashName = name.hashCode();
  }

  @Override
  public boolean match(final String s)
  {
    return name.equals(s);
  }

  @Override
  public String toString()
  {
    return name;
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

  @Override
  public boolean match(int l, int h)
  {
    return l == length && h == hashName;
  }
}
