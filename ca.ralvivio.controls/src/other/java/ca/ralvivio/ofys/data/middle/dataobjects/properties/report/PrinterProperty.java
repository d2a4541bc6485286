/*
 * String property named "printer" that holds the printer given to the constructor; its display
 * name comes from the Messages key IMPRIMANTE.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;

public class PrinterProperty extends StringProperty {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "printer";

	public PrinterProperty(final String printer) {
		super(NAME, Messages.getString("IMPRIMANTE"), printer);
	}
}
