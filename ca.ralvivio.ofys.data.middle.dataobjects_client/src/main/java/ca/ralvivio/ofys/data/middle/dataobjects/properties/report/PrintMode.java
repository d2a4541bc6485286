/*
 * Print modes offered as tokens, each with a fixed integer code (ACTUAL_SIZE is 1, FIT is 2)
 * exposed through EnumWithValue. Lookups go by name or by code, and return null when nothing
 * matches.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.IToken;

public enum PrintMode implements IToken, EnumWithValue<PrintMode> {

  ACTUAL_SIZE(1) {
    @Override
    public String toString() {
      return Messages.getString("TAILLE_REELLE");
    }
  },

  FIT(2) {
    @Override
    public String toString() {
      return Messages.getString("AJUSTER");
    }

  };

  private int value;

  PrintMode(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public String getId() {
    return name();
  }

  @Override
  public String getDisplayText() {
    return toString();
  }

  public static PrintMode fromName(final String s) {
    if (s == null) {
      return null;
    }
    for (final PrintMode e : values()) {
      // Matching ignores case, so fit finds FIT.
      if (e.name().equalsIgnoreCase(s)) {
        return e;
      }
    }
    return null;
  }

  public static PrintMode from(final Integer id) {
    if (id != null) {
      for (final PrintMode v : values()) {
        // id is unboxed for the comparison; for example, 2 returns FIT, and 3 matches nothing and
        // falls through to null.
        if (v.value == id) {
          return v;
        }
      }
    }
    return null;
  }

  @Override
  public PrintMode fromValue(Integer value) {
    return PrintMode.from(value);
  }
}
