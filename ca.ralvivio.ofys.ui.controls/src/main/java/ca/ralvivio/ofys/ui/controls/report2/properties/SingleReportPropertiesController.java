/*
 * Reads and changes the printer and page-format properties of one report, and records each changed
 * property so that savePreferences can hand them to the print controller. The print service and
 * paper-size factory for the report's printer, or the default printer when the report names none,
 * are created on first use and cached. Page formats pass through that factory to convert between
 * the AWT PageFormat and PageFormat2. Switching to a different printer clears both caches and
 * resets the page format to the new printer's default. tryQueryPrinter checks a printer name on a
 * pooled thread, away from the caller.
 */
package ca.ralvivio.ofys.ui.controls.report2.properties;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2Property;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrinterProperty;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.pdf.PrintPdfX;
import ca.ralvivio.ofys.util.MiscUtil;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;

public class SingleReportPropertiesController {

	private static final Logger logger = Logger.getLogger(SingleReportPropertiesController.class.getName());
	
	private IReport report;
	private PrintController printController;
	/**
	 * Properties changed through set since the last savePreferences call; that call clears the
	 * set.
	 */
	private Set<IReportProperty<?>> modifiedProperties;
	/**
	 * Cached together with paperSizes below; setPrinter resets both to null when the printer
	 * changes, so the next use rebuilds them for the new printer.
	 */
	private PrintService printService;
	private PaperSizesFactory paperSizes;
	
	/**
	 * Runs the tasks submitted by tryQueryPrinter, at most ten at a time.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	
	public SingleReportPropertiesController(IReport report, PrintController controller) {
		this.report = report;
		this.printController = controller;
		this.modifiedProperties = new HashSet<>();
	}
	
	/**
	 * Start a Thread that will check if the printer is available and will fill the page format for it.
	 */
	public Future<Throwable> tryQueryPrinter(final String printer) throws Exception {
		// The future yields the Throwable thrown when no print service can be got for the name, or
		// null when one was found; a failure to read paper sizes is logged as a warning and still
		// yields null.
		Future<Throwable> future = executorService.submit(new Callable<Throwable>() {

			@Override
			public Throwable call() throws Exception {
				PrintService printService;
				try {
					printService = PrintPdfX.getPrintService(printer);
				} catch(Throwable e) {
					return e;
				}
				try {
					// The factory is built only to see whether paper formats can be read; it is
					// not assigned to the paperSizes field.
					new PaperSizesFactory(printService);
				} catch(Throwable e) {
					logger.log(Level.WARNING, "Failed to get printer paper format. continue anyway by some paper format may be missing", e);
				}
				return null;
			}
		});
		return future;
	}
	
	public IReport getReport() {
		return report;
	}
	
	private PrintService getPrintService() throws PrinterException {
		// The first call resolves the service from the report's printer or the default; later
		// calls reuse it until setPrinter clears it.
		if (printService == null) {
			printService = PrintPdfX.getPrintService(getReportOrDefaultPrinter());
		}
		return printService;
	}
	
	private PaperSizesFactory getPaperSizesFactory() throws PrinterException {
		if (paperSizes == null) {
			paperSizes = new PaperSizesFactory(getPrintService());
		}
		return paperSizes;
	}
	
	public String getReportPrinter() {
		if (report != null) {
			// Null when the report has no "printer" property, which getReportOrDefaultPrinter
			// treats as use the default.
			return (String)report.getProperties().getValue("printer", null);
		}
		return null;
	}
	
	public String getReportOrDefaultPrinter() {
		String printer = getReportPrinter();
		if (printer == null) {
			printer = getDefaultPrinter();
		}
		return printer;
	}
	
	public String getDefaultPrinter() {
		return printController.getDefaultPrinter();
	}
	
	
	public void setReportPageFormat(PageFormat	pageFormat) throws PrinterException {
		// Converts with the factory for the current printer, so this throws PrinterException when
		// that printer's service cannot be obtained.
		PageFormat2 pageFormat2 = getPaperSizesFactory().toPageFormat2(pageFormat);
		setReportPageFormat(pageFormat2);
	}
	
	public PageFormat2 getDefaultPageFormat2() {
		try {
			PageFormat pageFormat = PrintPdfX.defaultPageFormat(getPrintService());
			return getPaperSizesFactory().toPageFormat2(pageFormat);
		} catch (PrinterException e) {
			return null;
		}
	}
	
	public void setReportPageFormat(PageFormat2 value) {
		if (report != null) {
			set(new PageFormat2Property(value), value);
			// The printer is saved with the page format so the format stays tied to the printer it
			// came from; with no printer set, the default printer's name is written explicitly.
			String printer = getReportOrDefaultPrinter();
			set(new PrinterProperty(printer), printer);
		}
	}
	
	public PageFormat2 getReportPageFormat2(boolean returnDefaultIfNull) {
		if (report != null) {
			PageFormat2 pageFormat2 = (PageFormat2)report.getProperties().getValue("pageFormat", null);
			if (pageFormat2 == null && returnDefaultIfNull) {
				pageFormat2 = getDefaultPageFormat2();
			}
			return pageFormat2;
		}
		return null;
	}
	
	public PageFormat getReportPageFormat() {
		PageFormat2 pf2 = getReportPageFormat2(true);
		if (pf2 != null) {
			return pf2.toPageFormat();
		}
		return null;
	}

	public String[] getPrinterList() {
		return printController.getPrinterList();
	}
	
	public void setPrinter(String printer) {
		if (report != null) {
			// Read before the new printer is stored so the comparison below sees the old value.
			String previousPrinter = getReportOrDefaultPrinter();
			set(new PrinterProperty(printer), printer);
			
			if (!previousPrinter.equals(printer)) {
				// Clearing the caches first makes getDefaultPageFormat2 look up the newly chosen
				// printer rather than the cached one.
				printService = null;
				paperSizes = null;
				
				setReportPageFormat(getDefaultPageFormat2());
			}
		}
	}
	
	public void savePreferences() {
		if (report != null) {
			printController.savePreferences(report, modifiedProperties);
			// Cleared after handing over, so the next save carries only later changes.
			modifiedProperties.clear();
		}
	}
	
	public <T> void set(IReportProperty<T> property, T value) {
		// Needs a non-null report; the public setters above check this before calling.
		IReportProperty<?> existing = report.getProperties().get(property.name());
		// Equal values are skipped: setting "printer" to the name it already holds neither
		// replaces the property nor marks it modified.
		if (existing == null || !MiscUtil.areObjectsEquals(value, existing.value())) {
			report.getProperties().put(property);
			modifiedProperties.add(property);
			property.setValue(value);
		}
	}
	
	
	public Object getValue(String name, Object defaultValue) {
		return report.getProperties().getValue(name, defaultValue);
	}
	
}
