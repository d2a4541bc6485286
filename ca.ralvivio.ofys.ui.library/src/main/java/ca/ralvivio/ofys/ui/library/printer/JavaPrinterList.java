/*
 * Lists printers through the Java print service API and keeps their names in a sorted cache.
 * loadPrinterListAsync runs loadPrinterList on the calling thread unless the loading flag is set;
 * the cache, the copies handed out and the default-printer lookup all share one lock object.
 * getPrintService queries the print services afresh on each call instead of reading the cache.
 */
package ca.ralvivio.ofys.ui.library.printer;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class JavaPrinterList implements IPrinterList {

	private static final Logger logger = Logger.getLogger(JavaPrinterList.class.getName());

	private final Object lock = new Object();

	private volatile boolean loadingPrinterList;

	/**
	 * Stays null until the first load, so getPrinters returns null before then.
	 */
	private String[] printersCache = null;

	/**
	 * Synchronizes on this object, while loading itself holds the separate lock.
	 */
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
				PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

				String[] list = new String[printServices.length];
				for (int i = 0; i < printServices.length; i++) {
					PrintService printService = printServices[i];
					list[i] = printService.getName();
				}
				// Natural String order is case-sensitive, so "Zebra" sorts before "alpha".
				Arrays.sort(list);
				printersCache = list;
			} finally {
				loadingPrinterList = false;
			}
		}
	}

	public String[] getPrinters() {
		synchronized (lock) {
			if (printersCache == null) {
				return null;
			}
			// A copy, so callers cannot change the cached names.
			return Arrays.copyOf(printersCache, printersCache.length);
		}
	}

	public String getDefaultPrinter() {
		synchronized (lock) {
			String def = null;

			// When SWT reports a default printer its name is used with underscores turned to
			// spaces, e.g. "Office_Printer" becomes "Office Printer"; otherwise the first cached
			// name is used, or null when none is loaded.
			PrinterData data = Printer.getDefaultPrinterData();
			if (data == null) {
				String[] printers = getPrinters();
				if (printers != null && printers.length > 0) {
					def = printers[0];
				}
			} else {
				// on remplace les underscore par des espaces.
				def = data.name.replace("_", " ");
			}

			return def;
		}
	}

	public PrintService getPrintService(final String name) throws PrinterException {
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < printServices.length; i++) {
			// Matching ignores case; a null name matches nothing and ends in the exception below.
			if (printServices[i].getName().equalsIgnoreCase(name)) {
				return printServices[i];
			}
		}
		throw new PrinterException(Messages.getString("PrintPdf.INVALID_PRINT_SERVICE_NAME", new String[0]) + ": " + name);
	}

}
