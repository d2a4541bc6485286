/*
 * String property carrying a printer name under the fixed key printer, with its label looked up
 * through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;

public final class PrinterProperty extends StringProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "printer";

  public PrinterProperty(String printer) {
    super(NAME, Messages.getString("IMPRIMANTE"), printer);
  }

}
