/*
 * Lists printers through SWT and stores names with each underscore replaced by a space, so the
 * cached names and the default name take the same form. Loading runs on the calling thread under a
 * lock shared with getPrinters and getDefaultPrinter. Printing services are resolved by a
 * MyPrintServiceLookup held for the object's lifetime, whose cache is cleared after each
 * successful reload.
 */
package ca.ralvivio.ofys.ui.library.printer;

import ca.ralvivio.ofys.ui.library.printer.sun.print.MyPrintServiceLookup;

import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.print.PrintService;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrinterListAwtFix implements IPrinterList {

	private static final Logger logger = Logger.getLogger(PrinterListAwtFix.class.getName());

	private final Object lock = new Object();

	private volatile boolean loadingPrinterList;

	private String[] printersCache = null;

	/**
	 * Built once per list; getPrintService hands each name to it.
	 */
	private final MyPrintServiceLookup printServiceLookup = new MyPrintServiceLookup();

	public synchronized void loadPrinterListAsync() {
		if (loadingPrinterList == false) {
			loadPrinterList();
		}
	}

	protected void loadPrinterList() {
		synchronized (lock) {
			logger.info("loading printer list");
			loadingPrinterList = true;
			try {
				PrinterData[] printerList = Printer.getPrinterList();

				String[] list = new String[printerList.length];
				for (int i = 0; i < printerList.length; i++) {
					// "HP_Laser_2" is stored as "HP Laser 2".
					list[i] = fixName(printerList[i].name);
				}
				Arrays.sort(list);
				printersCache = list;
				// Runs only after the new names are stored; an exception from getPrinterList skips
				// it.
				printServiceLookup.clearCache();
			} finally {
				loadingPrinterList = false;
			}
		}
	}

	private static String fixName(String name) {
		// on remplace les underscore par des espaces.
		return name.replace("_", " ");
	}

	public String[] getPrinters() {
		synchronized (lock) {
			// Before any load this returns null rather than an empty array.
			if (printersCache == null) {
				return null;
			}
			return Arrays.copyOf(printersCache, printersCache.length);
		}
	}

	public String getDefaultPrinter() {
		synchronized (lock) {
			String def = null;

			PrinterData data = Printer.getDefaultPrinterData();
			if (data == null) {
				String[] printers = getPrinters();
				if (printers != null && printers.length > 0) {
					def = printers[0];
				}
			} else {
				def = fixName(data.name);
			}

			return def;
		}
	}

	public PrintService getPrintService(final String name) throws PrinterException {
		// Relies entirely on MyPrintServiceLookup to resolve the name or throw.
		return printServiceLookup.getService(name);
	}

}
