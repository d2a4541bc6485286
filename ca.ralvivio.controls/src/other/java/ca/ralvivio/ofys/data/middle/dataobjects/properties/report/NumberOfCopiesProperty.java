/*
 * Integer property fixed to the name "numberofcopies", with its display name read from Messages
 * under the key NOMBRE_DE_COPIES and its value taken from the constructor.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IntegerProperty;

public class NumberOfCopiesProperty extends IntegerProperty {
  private static final long serialVersionUID = 1L;
  
  public static final String NAME = "numberofcopies";
  
  public NumberOfCopiesProperty(final Integer value) {
    super(NAME, Messages.getString("NOMBRE_DE_COPIES"), value);
  }
}
