/*
 * Mask for integer text: an optional leading minus followed by digits, checked against a minimum,
 * a maximum and a flag that allows negatives. apply filters out bad characters, while both feed
 * variants insert one character and keep the result only if valid accepts it, otherwise returning
 * the base unchanged. Setters return this so calls can be chained.
 */
package ca.ralvivio.ofys.ui.controls;

public class NumberMask extends MyMask {

  private int max;

  private boolean allowNegative;

  private int min;

  public NumberMask() {

    // Empty pattern goes to the parent; bounds start at the full int range, and negatives stay
    // disallowed until setAllowNegative(true).
    super("");
    this.max = Integer.MAX_VALUE;
    this.min = Integer.MIN_VALUE;

  }

  public NumberMask setMaximum(int max) {

    this.max = max;
    return this;
  }

  public int getMaximum() {

    return this.max;
  }

  public NumberMask setMinimum(int min) {

    this.min = min;
    return this;
  }

  public int getMinimum() {

    return this.min;
  }

  public boolean isAllowNegative() {

    return this.allowNegative;
  }

  public NumberMask setAllowNegative(boolean allowNegative) {

    this.allowNegative = allowNegative;
    return this;
  }

  @Override
  public String apply(String text) {

    if (text == null)
      throw new NullPointerException("text");
    final String text2 = text.trim();
    final int length = text2.length();
    final StringBuilder b = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      final char ch = text2.charAt(i);
      // The index is the position in the trimmed string, so a minus survives only as the first
      // character; " 1-2 " trims to "1-2" and becomes "12".
      if (isCharValid(i, ch) == true)
        b.append(ch);
    }
    return b.toString();
  }

  @Override
  public String feed(String base, char c) {

    if (base == null)
      throw new NullPointerException("base");
    final StringBuilder b = new StringBuilder();
    b.append(base);
    b.append(c);
    if (valid(b) == true)
      return b.toString();
    return base;
  }

  @Override
  public String feed(String base, int offset, char c) {

    if (base == null)
      throw new NullPointerException("base");
    final StringBuilder b = new StringBuilder();
    // offset must lie within 0..base.length(), or substring throws.
    b.append(base.substring(0, offset));
    b.append(c);
    b.append(base.substring(offset));
    if (valid(b) == true)
      return b.toString();
    return base;
  }

  @Override
  public String unapply(String text) {

    return text;
  }

  @Override
  public boolean valid(CharSequence text) {

    // Null and empty text are accepted as valid.
    if (text == null)
      return true;
    final int length = text.length();
    if (length == 0)
      return true;
    for (int i = 0; i < length; i++) {
      if (isCharValid(i, text.charAt(i)) == false)
        return false;
    }
    // A lone minus is an unfinished negative entry and is accepted only when negatives are
    // allowed.
    if (length == 1 && text.charAt(0) == '-')
      return this.allowNegative;
    int value;
    try {
      // Digit runs too long for an int make parseInt throw, so text such as "99999999999" is
      // invalid.
      value = Integer.parseInt(text.toString());
    }
    catch (Exception e) {
      return false;
    }
    if (this.allowNegative == false && value < 0)
      return false;
    if (value > this.max)
      return false;
    if (value < this.min)
      return false;
    return true;
  }

  private static boolean isCharValid(int index, int ch) {

    if (index == 0 && ch == '-')
      return true;
    if (Character.isDigit(ch))
      return true;
    return false;
  }

}
