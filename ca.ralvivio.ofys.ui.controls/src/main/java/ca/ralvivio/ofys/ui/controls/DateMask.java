/*
 * Validates date text against a mask built from the user's preferred date format, via a shared
 * instance or a new one. valid first applies the superclass mask check, then for the three known
 * formats walks the typed characters by position, judging partial input only by its prefix. Month
 * and day digit limits depend on digits typed earlier, and February in year-first layout uses
 * GregorianCalendar leap years. main runs self-checks that throw on failure.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;

import java.util.GregorianCalendar;

/**
 * Control the mask for dates
 *
 */
public class DateMask extends MyMask {
    /**
     * Built at class load, so its mask reflects the format preference at that moment.
     */
    private static DateMask instance = new DateMask();

    /**
     * @return the static instance for the date mask for dates
     */
  public static DateMask getInstance() {
    return instance;
  }

  private final GregorianCalendar util = new GregorianCalendar();

  /**
   * Default constructor
   */
  public DateMask() {
    // The mask is taken once here, while valid re-reads the format on every call.
    super(FormatDateProvider.getFormatDate().toMask());
  }

  @Override
  public boolean valid(CharSequence text) {
    // Each loop tests valid, so the superclass result or the first bad digit ends checking.
    boolean valid = super.valid(text);
    int len = text.length();
    if (XFormatDate.YYYY_MM_DD.equals(FormatDateProvider.getFormatDate())) {
      for (int i = 0; valid && i < len; i++) {
        char t = text.charAt(i);
        switch (i) {
        case 5: // For the month
          valid = t <= '1';
          break;
        case 6: // For the month
          // Month 10–12 after '1' or 01–09 after '0'; for example "2010-13" fails because '3' is
          // not below '3'.
          valid = text.charAt(5) == '1' && t < '3' || text.charAt(5) == '0' && t != '0';
          break;
        case 8: // For the day
          // February caps the first day digit at '2'; other months at '3'.
          if (text.charAt(5) == '0' && text.charAt(6) == '2') {
            valid = t <= '2';
          } else {
            valid = t <= '3';
          }
          break;
        case 9: // For the day
          char day1 = text.charAt(8);
          valid = day1 != '0' || t != '0';
          if (! valid) {
            break; // Incorrect day '00'
          }
          char month1 = text.charAt(5);
          char month2 = text.charAt(6);
          if (month1 == '0') {
            switch (month2) {
            case '1':
            case '3':
            case '5':
            case '7':
            case '8':
              // 31-day months: first digit below '3', or '3' followed by 0 or 1.
              valid = (day1 == '3' && t <= '1' || day1 < '3');
              break;
            case '2':
              // The year occupies the first four characters, already typed once index 9 is
              // reached; 2012 allows 29, 2010 stops at 28.
              if (util.isLeapYear(Integer.parseInt(text.subSequence(0, 4).toString()))) {
                valid = (day1 == '2' && t <= '9') || (day1 < '2');
              } else {
                valid = (day1 == '2' && t <= '8') || (day1 < '2');
              }
              break;
            case '4':
            case '6':
            case '9':
              // 30-day months allow "30" but not "31".
              valid = (day1 == '3' && t == '0') || (day1 < '3');
              break;
            }
            // continue moves to the next character, skipping the outer break.
            continue;
          }
          if (month1 == '1') {
            switch (month2) {
            case '0':
            case '2':
              // Months 10 and 12 allow 31; month 11 stops at 30.
              valid = (day1 == '3' && t <= '1') || (day1 < '3');
              break;
            case '1':
              valid = (day1 == '3' && t == '0') || (day1 < '3');
              break;
            }
            continue;
          }
          break;
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        // Year digits and separators are left to the superclass mask.
        case 7:
          // For the moment we accept everything...
          break;
        default:
          // Any character past index 9 makes the text invalid.
          valid = false;
        }
      }
    } else if (XFormatDate.DD_MM_YYYY.equals(FormatDateProvider.getFormatDate())) {
      // Day at indices 0–1, month at 3–4; the day is only limited to 01–31, whatever the month.
      for (int i = 0; valid && i < len; i++) {
        char t = text.charAt(i);
        switch (i) {
        case 3: // For the month
          valid = t <= '1';
          break;
        case 4:
          valid = text.charAt(3) == '1' && t < '3' || text.charAt(3) == '0' && t != '0';
          break;
        case 0: // For the day
          valid = t <= '3';
          break;
        case 1:
          char day1 = text.charAt(0);
          valid = day1 != '0' || t != '0';
          if (! valid) {
            break; // Incorrect day '00'
          }
          // Accepts 01–31, e.g. "31" but not "32".
          valid = (day1 == '3' && t <= '1') || (day1 < '3');
          break;
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
          // For the moment we accept everything...
          break;
        default:
          valid = false;
        }
      }
    } else if (XFormatDate.MM_DD_YYYY.equals(FormatDateProvider.getFormatDate())) {
      // TODO convert everything to an array or an enum
      for (int i = 0; valid && i < len; i++) {
        // Month at indices 0–1, day at 3–4, year from index 6.
        char t = text.charAt(i);
        switch (i) {
        case 0: // For the month
          valid = t <= '1';
          break;
        case 1: // For the month
          valid = text.charAt(0) == '1' && t < '3' || text.charAt(0) == '0' && t != '0';
          break;
        case 3: // For the day
          if (text.charAt(0) == '0' && text.charAt(1) == '2') {
            valid = t <= '2';
          } else {
            valid = t <= '3';
          }
          break;
        case 4: // For the day
          char day1 = text.charAt(3);
          valid = day1 != '0' || t != '0';
          if (! valid) {
            break; // Incorrect day '00'
          }
          char month1 = text.charAt(0);
          char month2 = text.charAt(1);
          if (month1 == '0') {
            switch (month2) {
            case '1':
            case '3':
            case '5':
            case '7':
            case '8':
              valid = (day1 == '3' && t <= '1' || day1 < '3');
              break;
            case '2':
              // Any second digit is accepted for February; index 3 already capped the first at
              // '2', and the year is typed only after the day.
              valid = true;
              break;
            case '4':
            case '6':
            case '9':
              valid = (day1 == '3' && t == '0') || (day1 < '3');
              break;
            }
            continue;
          }
          if (month1 == '1') {
            switch (month2) {
            case '0':
            case '2':
              valid = (day1 == '3' && t <= '1') || (day1 < '3');
              break;
            case '1':
              valid = (day1 == '3' && t == '0') || (day1 < '3');
              break;
            }
            continue;
          }
          break;
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
          // For the moment we accept everything...
          break;
        default:
          valid = false;
        }
      }
    }
    // Formats other than the three handled return the superclass result unchanged.
    return valid;
  }

  /**
   * Small test
   * @param args the arguments
   */
  public static void main(String args[]) {
    // Make tests...
    DateMask mask = new DateMask();
    // These expectations use the YYYY-MM-DD layout, so they hold only when that format is the
    // preference.
    assertTrue(mask.valid("2010-01-31"));
    assertTrue(mask.valid("2010-02-28"));
    assertTrue(mask.valid("2010-03-31"));
    assertTrue(mask.valid("2010-04-30"));
    assertTrue(mask.valid("2010-05-31"));
    assertTrue(mask.valid("2010-06-30"));
    assertTrue(mask.valid("2010-07-31"));
    assertTrue(mask.valid("2010-08-31"));
    assertTrue(mask.valid("2010-09-30"));
    assertTrue(mask.valid("2010-10-31"));
    assertTrue(mask.valid("2010-11-30"));
    assertTrue(mask.valid("2010-12-31"));
    // 2010 is not a leap year, so the February branch at index 9 rejects 29.
    assertFalse(mask.valid("2010-02-29"));
    assertFalse(mask.valid("2010-04-31"));
    assertFalse(mask.valid("2010-06-31"));
    assertFalse(mask.valid("2010-09-31"));
    assertFalse(mask.valid("2010-11-31"));

    // Month 00 fails at index 6, before any day check runs.
    assertFalse(mask.valid("2010-00-00"));
    assertFalse(mask.valid("2010-01-00"));
    assertFalse(mask.valid("2010-00-01"));
    assertFalse(mask.valid("2010-13-01"));
    assertTrue(mask.valid("2010-02-28"));
    assertTrue(mask.valid("2012-02-28"));
    assertTrue(mask.valid("2012-02-29"));
    // Rejected already at index 8, where February caps the first day digit at '2'.
    assertFalse(mask.valid("2012-02-30"));
  }

  /**
   * assert the expression is true
   * @param expression the expression
   */
  private static void assertTrue(boolean expression) {
    if (!expression) {
      // Unchecked, so main stops at the first failing check.
      throw new RuntimeException("Assert Failed");
    }
  }

  /**
   * assert the expression is false
   * @param expression the expression
   */
  private static void assertFalse(boolean expression) {
    assertTrue(!expression);
  }

}
