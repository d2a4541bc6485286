/*
 * Boolean property named withbarcode, with a label looked up through Messages. The constructor
 * takes a Boolean object, so null can be passed.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;

public final class WithBarCodeProperty extends BooleanProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "withbarcode";

  public WithBarCodeProperty(Boolean value) {
    super(NAME,Messages.getString("DOSSIER_CODE_BAR"), value);
  }

}
