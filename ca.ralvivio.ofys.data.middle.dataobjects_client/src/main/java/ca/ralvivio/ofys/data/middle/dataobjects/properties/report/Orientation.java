/*
 * Two page orientations used as selectable tokens. getId returns the constant name, while toString
 * and getDisplayText return a label looked up through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.IToken;

public enum Orientation implements IToken {

  LANDSCAPE() {
    @Override
    public String toString() {
      return Messages.getString("PIVOTER_DE_90_DEGRES");
    }

  },

  PORTRAIT {
    @Override
    public String toString() {
      return Messages.getString("NORMAL");
    }

  };

  @Override
  public String getId() {
    return name();
  }

  @Override
  public String getDisplayText() {
    return toString();
  }
}
