/*
 * Orientation choice property named "orientation". Its choices are Orientation.values(), LANDSCAPE
 * then PORTRAIT, and its display name comes from the Messages key ORIENTATION.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.ChoiceProperty;

public class OrientationProperty extends ChoiceProperty<Orientation> {
  private static final long serialVersionUID = 1L;
  
  public static final String NAME = "orientation";
  
  public OrientationProperty(final Orientation value) {
    super(NAME, Messages.getString("ORIENTATION"), value, Orientation.values());
  }
}
