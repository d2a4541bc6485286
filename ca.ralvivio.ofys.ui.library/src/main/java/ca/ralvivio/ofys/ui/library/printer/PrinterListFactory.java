/*
 * Picks the IPrinterList to build: the Java print service list if the flag was set to true, else
 * the underscore-fixing SWT list if property print.useAwtFix is "true" in any case, else the plain
 * SWT list.
 */
package ca.ralvivio.ofys.ui.library.printer;

public class PrinterListFactory {

	/**
	 * Null until setUseJavaPrinterList; null counts as false.
	 */
	private Boolean useJavaPrinterList;

	public IPrinterList newPrinterList() {
		if (Boolean.TRUE.equals(useJavaPrinterList)) {
			return new JavaPrinterList();
		}
		boolean useAwtFix = Boolean.TRUE.equals(Boolean.valueOf(System.getProperty("print.useAwtFix")));
		if (useAwtFix) {
			return new PrinterListAwtFix();
		} else {
			return new PrinterList();
		}
	}

	public void setUseJavaPrinterList(boolean b) {
		this.useJavaPrinterList = b;
	}

	public boolean isUseJavaPrinterList() {
		if (useJavaPrinterList == null) {
			return false;
		}
		return useJavaPrinterList.booleanValue();
	}
}
