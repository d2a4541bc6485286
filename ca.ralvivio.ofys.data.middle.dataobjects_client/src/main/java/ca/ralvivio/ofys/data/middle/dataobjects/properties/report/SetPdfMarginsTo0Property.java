/*
 * Boolean property named setpdfmarginsto0; the no-argument constructor starts it at false, and the
 * other constructor takes the value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;

public final class SetPdfMarginsTo0Property extends BooleanProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "setpdfmarginsto0";

  public SetPdfMarginsTo0Property() {
    super(NAME, false);
  }

  public SetPdfMarginsTo0Property(boolean value) {
    super(NAME, value);
  }

}
