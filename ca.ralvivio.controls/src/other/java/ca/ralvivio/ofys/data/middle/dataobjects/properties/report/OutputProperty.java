package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;

/*
 * Cette propriété indique le type de sortie. Elle peut avoir
 * pour valeur : pdf ou html
 */
public class OutputProperty extends StringProperty {
  private static final long serialVersionUID = 1L;
public static final String NAME = "output";
  
  public static final String PDF = "pdf";
  public static final String HTML = "html";
  
  /**
   * PDF and HTML are the expected values, but any string, null included, is passed on unchecked.
   */
  public OutputProperty(final String value) {
    super(NAME, Messages.getString("OUTPUT"), value);
  }
}
