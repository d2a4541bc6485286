/*
 * Singleton mask for HH:MM time entry that adds 24-hour digit limits on top of the base "99:99"
 * pattern check. valid first asks the parent mask, then walks the text position by position, so
 * partial input such as "1" or "12:1" passes while impossible prefixes such as "3" fail at once.
 * main runs the expected cases as self-checks.
 */
package ca.ralvivio.ofys.ui.controls;

public final class TimeMask extends MyMask {

  private static TimeMask instance;

  static {
    instance = new TimeMask();
  }

  public static TimeMask getInstance() {

    return instance;
  }

  private TimeMask()
  {
    super("99:99");
  }



  public boolean valid(CharSequence text) {
    boolean valid = super.valid(text);
    final int len = text.length();
    for (int i=0; valid && i<len; i++) {
      final char c = text.charAt(i);
      switch (i) {
        case 0:
          // First hour digit must be 0, 1 or 2.
          valid = c < '3';
          break;
        case 1:
          // After a leading 2 the second hour digit is limited to 0-3, capping hours at 23; after
          // 0 or 1 any digit passes. For example, "24" fails and "19" passes.
          valid = text.charAt(0) == '2' && c < '4' || text.charAt(0) < '2';
          break;
        case 3:
          // First minute digit 0-5 keeps minutes at 59 or below, so "00:61" fails here; positions
          // 2 and 4 add no rule in this switch.
          valid = c < '6';
          break;
        default:
          break;
      }
    }
    return valid;
  }

  /**
   * Throws on the first expectation that does not hold; the private constructor is reachable
   * because this is a static member of the class.
   */
  public static void main(String[] args) {
    TimeMask mask = new TimeMask();
    assertTrue(mask.valid("23:59"));
    assertTrue(mask.valid("00:00"));
    assertTrue(mask.valid("12:23"));
    assertTrue(mask.valid("12:34"));
    assertFalse(mask.valid("24:00"));
    assertFalse(mask.valid("34:00"));
    assertFalse(mask.valid("00:61"));
    assertTrue(mask.valid("1"));
    assertFalse(mask.valid("3"));
    assertFalse(mask.valid("30"));
    assertFalse(mask.valid("12:6"));
    assertTrue(mask.valid("12:1"));
    assertFalse(mask.valid("122"));
    assertTrue(mask.valid("19"));
    assertFalse(mask.valid("56"));
  }

  private static void assertTrue(boolean value) {
    if (!value)
      throw new RuntimeException("Assert Failed");
  }

  private static void assertFalse(boolean value) {
    assertTrue(!value);
  }
}
