/*
 * Enumerates the three supported date layouts. Each has an id, a date pattern from toString, an
 * input mask from toMask, and the offsets of year, month and day. The static helpers format a
 * date-time or a partial date in whatever layout FormatDateProvider currently returns. setDefault
 * and getDefault keep a separate static default that those helpers never read.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.IPartialDate;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

@SuppressWarnings("serial")
public enum XFormatDate implements EnumWithValue<XFormatDate> {
  YYYY_MM_DD(1) {
    @Override
    public String toString() {
      return "yyyy-MM-dd";
    }

    @Override
    public String toMask() {
      return "9999-99-99";
    }

    @Override
    public int[] getYearPosition() {
      // The offset pairs cover positions 0 to 8 with no gaps, which matches the eight digits
      // without separators rather than the ten-character masked text. In the mask 9999-99-99 the
      // month digits sit at 5 and 6, not 4 and 5. Each call returns a new array, so callers may
      // change it.
      return new int[] { 0, 4 };
    }

    @Override
    public int[] getMonthPosition() {
      return new int[] { 4, 6 };
    }

    @Override
    public int[] getDayPosition() {
      return new int[] { 6, 8 };
    }

  },
  DD_MM_YYYY(2) {
    @Override
    public String toString() {
      return "dd-MM-yyyy";
    }

    @Override
    public String toMask() {
      return "99-99-9999";
    }

    @Override
    public int[] getYearPosition() {
      return new int[] { 4, 8 };
    }

    @Override
    public int[] getMonthPosition() {
      return new int[] { 2, 4 };
    }

    @Override
    public int[] getDayPosition() {
      return new int[] { 0, 2 };
    }
  },
  /**
   * Shares its mask and year offsets 4 to 8 with DD_MM_YYYY; only the month and day offsets are
   * swapped.
   */
  MM_DD_YYYY(3) {
    @Override
    public String toString() {
      return "MM-dd-yyyy";
    }

    @Override
    public String toMask() {
      return "99-99-9999";
    }

    @Override
    public int[] getYearPosition() {
      return new int[] { 4, 8 };
    }

    @Override
    public int[] getMonthPosition() {
      return new int[] { 0, 2 };
    }

    @Override
    public int[] getDayPosition() {
      return new int[] { 2, 4 };
    }
  };

  public final int id;

  XFormatDate(int id) {
    this.id = id;
  }

  /**
   * Linear scan that returns null for a null id or an unknown one. No constant has id 0, so
   * from(0) gives null.
   */
  public static XFormatDate from(Integer id) {
    if (id != null) {
      for (XFormatDate v : values()) {
        if (v.id == id.intValue()) {
          return v;
        }
      }
    }
    return null;
  }

  @Override
  public int getValue() {
    return id;
  }

  public static boolean contains(Set<XFormatDate> ss, XFormatDate s) {
    for (XFormatDate x : ss) {
      if (x.equals(s))
        return true;
    }
    return false;
  }

  public static int valueOfEnumSet(EnumSet<XFormatDate> x) {
    int i = 0;
    for (XFormatDate l : x) {
      // Ids start at 1, so bit 0 is never set; all three layouts together give 2 | 4 | 8 = 14.
      i |= 1 << l.id;
    }
    return i;
  }

  /**
   * Retourne le masque associe au format
   * 
   * @return the mask for the text field
   */
  public abstract String toMask();

  public abstract int[] getYearPosition();

  public abstract int[] getMonthPosition();

  public abstract int[] getDayPosition();

  public static void setDefault(XFormatDate formatDate) {
    _default = formatDate;
  }
  
  public static XFormatDate getDefault() {
    // A null _default, whether never set or cleared by setDefault(null), falls back to YYYY_MM_DD.
    if (_default == null) {
      return YYYY_MM_DD;
    }
    return _default;
  }

  /**
   * Only setDefault and getDefault touch this field. FormatDateProvider keeps its own current
   * format apart from it.
   */
  private static XFormatDate              _default = null;

  
  /**
   * Retourne une chaine consistant a la concatenation de la date (suivant un format)
   * et de l'heure pour affichage dans une fenetre / un rapport
   */
  public static String formatDateTime(final Calendar calendar) {
    // A null calendar throws NullPointerException here, before any formatting.
    return formatDateTime(calendar.getTime());
  }
  public static String formatDateTime(Date date) {
    // The current layout's toString supplies the date part of the pattern; for example, DD_MM_YYYY
    // gives dd-MM-yyyy HH:mm:ss.
    final String                pattern = FormatDateProvider.getFormatDate() + " HH:mm:ss";
    return DateUtil.nonThreadSafeFormat(date.getTime(),pattern);
  }

  public static String formatPartialDate(IPartialDate date) {
    // Each part stays null when absent. Otherwise the year is left-padded with '0' to four digits
    // and the month and day to two, so month 3 becomes 03.
    String y = null;
    String m = null;
    String d = null;
    if (date.getYear() != null) {
      y =StringUtils.leftPad(date.getYear() + "", 4, '0');
    } 
    if (date.getMonth() != null) {
      m =StringUtils.leftPad(date.getMonth() + "", 2, '0');
    } 
    if (date.getDay() != null) {
      d =StringUtils.leftPad(date.getDay() + "", 2, '0');
    } 
    final JoinList list = new JoinList("-",3);
    // The provider's current layout picks the order. Absent parts are skipped rather than left
    // blank, so a year and month alone under DD_MM_YYYY join as the month, one separator, then the
    // year.
    if (XFormatDate.YYYY_MM_DD.equals(FormatDateProvider.getFormatDate())) {
      if (y != null) {
        list.add(y);
      } 
      if (m != null) {
        list.add(m);
      } 
      if (d != null) {
        list.add(d);
      }
    } else if(XFormatDate.MM_DD_YYYY.equals(FormatDateProvider.getFormatDate())) {
      if (m != null) {
        list.add(m);
      } 
      if (d != null) {
        list.add(d);
      } 
      if (y != null) {
        list.add(y);
      } 
    } else if (XFormatDate.DD_MM_YYYY.equals(FormatDateProvider.getFormatDate())) {
      if (d != null) {
        list.add(d);
      } 
      if (m != null) {
        list.add(m);
      } 
      if (y != null) {
        list.add(y);
      } 
    }
    return list.toString();
  }

  @Override
  public XFormatDate fromValue(Integer id) {
    return from(id);
  }
}
