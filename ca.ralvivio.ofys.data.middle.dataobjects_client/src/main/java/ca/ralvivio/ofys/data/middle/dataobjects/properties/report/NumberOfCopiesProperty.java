/*
 * Integer property for the number of copies. The constructor always registers it under the name
 * numberofcopies, with a label looked up through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IntegerProperty;

public final class NumberOfCopiesProperty extends IntegerProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "numberofcopies";

  public NumberOfCopiesProperty(Integer value) {
    super(NAME, Messages.getString("NOMBRE_DE_COPIES"), value);
  }

}
