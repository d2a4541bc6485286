/*
 * Choice property holding an Orientation, registered as orientation with a looked-up label, with
 * every Orientation constant passed as an allowed choice.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.ChoiceProperty;

public final class OrientationProperty extends ChoiceProperty<Orientation> {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "orientation";

  public OrientationProperty(Orientation value) {
    super(NAME, Messages.getString("ORIENTATION"), value, Orientation.values());
  }

}
