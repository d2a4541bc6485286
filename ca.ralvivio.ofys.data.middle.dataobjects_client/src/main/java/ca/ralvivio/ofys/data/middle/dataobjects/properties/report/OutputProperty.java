/*
 * String property naming the report output format. The PDF, HTML, XML and CSV constants give
 * format names callers can store, though the constructor accepts any string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;

public final class OutputProperty extends StringProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "output";
  public static final String PDF = "pdf";
  public static final String HTML = "html";
  public static final String XML = "xml";
  public static final String CSV = "csv";

  public OutputProperty(String value) {
    super(NAME, Messages.getString("OUTPUT"), value);
  }

}
