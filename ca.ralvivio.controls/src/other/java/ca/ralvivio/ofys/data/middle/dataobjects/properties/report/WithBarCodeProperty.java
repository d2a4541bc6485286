/*
 * Boolean property named "withbarcode", with its display name read from the Messages key
 * DOSSIER_CODE_BAR and its value taken from the constructor.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;

public class WithBarCodeProperty extends BooleanProperty {
  private static final long serialVersionUID = 1L;

  public static final String NAME = "withbarcode";
  
  public WithBarCodeProperty(final Boolean value) {
    super(NAME, Messages.getString("DOSSIER_CODE_BAR"), value);
  }
}
