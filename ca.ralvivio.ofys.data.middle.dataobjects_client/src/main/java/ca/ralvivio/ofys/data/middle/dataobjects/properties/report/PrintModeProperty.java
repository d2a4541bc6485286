/*
 * Choice property holding a PrintMode under the name printMode, with both PrintMode constants as
 * choices and a fixed label not looked up through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.ChoiceProperty;

public final class PrintModeProperty extends ChoiceProperty<PrintMode> {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "printMode";

  public PrintModeProperty(PrintMode value) {
    super(NAME, "PRINT MODE", value, PrintMode.values());
  }

}
