/*
 * Lists printers through SWT's printer data and keeps their names in a sorted cache.
 * loadPrinterListAsync runs loadPrinterList on the calling thread unless the loading flag is set,
 * and the cache, its copies and the default-printer lookup share one lock object. getPrintService
 * does not use the cache: it searches the Java print services by name.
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

public class PrinterList implements IPrinterList {

	private static final Logger logger = Logger.getLogger(PrinterList.class.getName());

	private final Object lock = new Object();

	private volatile boolean loadingPrinterList;

	/**
	 * Null until a load completes; an exception from getPrinterList leaves the previous value.
	 */
	private String[] printersCache = null;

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
					// Names are kept as SWT reports them, underscores included.
					list[i] = printerList[i].name;
				}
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
			// Copy so callers cannot reorder or change the cache.
			return Arrays.copyOf(printersCache, printersCache.length);
		}
	}

	public String getDefaultPrinter() {
		synchronized (lock) {
			String def = null;

			// The default printer's name has underscores turned into spaces, unlike the cached
			// names; without SWT data the first sorted cached name is used, or null.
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
			// Case-insensitive match against Java print service names; a name that matches none
			// throws.
			if (printServices[i].getName().equalsIgnoreCase(name)) {
				return printServices[i];
			}
		}
		throw new PrinterException(Messages.getString("PrintPdf.INVALID_PRINT_SERVICE_NAME", new String[0]) + ": " + name);
	}

}
