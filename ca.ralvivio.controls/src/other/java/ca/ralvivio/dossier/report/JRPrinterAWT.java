/*
 * Prints pages of a JasperReports JasperPrint through AWT printing, or renders one page into an
 * image. The static entry points each build a fresh instance. printPages validates the page range,
 * sizes the paper to the report page, and queues this Printable in a Book. AWT then calls print()
 * once per page, and pageOffset shifts each book index to the matching report page. Errors are
 * shown in an SWT error dialog via syncExec on the UI thread.
 */
package ca.ralvivio.dossier.report;

import ca.ralvivio.dossier.lib.LibPlugin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.print.PrintService;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.util.JRGraphEnvInitializer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class JRPrinterAWT implements Printable {
	/**
	 * Set once in the constructor and read by every export.
	 */
	private JasperPrint jasperPrint = null;

	/**
	 * The report index of the first page to print. print() adds it to each page index AWT passes
	 * in.
	 */
	private int pageOffset = 0;
	private int copies = 1;

	protected JRPrinterAWT(JasperPrint jrPrint) {
		JRGraphEnvInitializer.initializeGraphEnv();
		this.jasperPrint = jrPrint;
	}

	public static boolean printPages(JasperPrint jrPrint, int firstPageIndex, int lastPageIndex, boolean withPrintDialog, String thePrinter, int nombreCopies)
			throws JRException {
		JRPrinterAWT printer = new JRPrinterAWT(jrPrint);
		return printer
				.printPages(firstPageIndex, lastPageIndex, withPrintDialog, thePrinter, nombreCopies);
	}

	public static Image printPageToImage(JasperPrint jrPrint, int pageIndex, float zoom) throws JRException {
		JRPrinterAWT printer = new JRPrinterAWT(jrPrint);
		return printer.printPageToImage(pageIndex, zoom);
	}

	private boolean printPages(int firstPageIndex, int lastPageIndex, boolean withPrintDialog, String thePrinter, int nombreCopies) throws JRException {
		boolean isOK = true;
		setCopies(nombreCopies);
		// With a 3-page report, range 1–2 is accepted, but 1–3 throws because index 3 does not
		// exist.
		if (firstPageIndex < 0 || firstPageIndex > lastPageIndex || lastPageIndex >= this.jasperPrint.getPages().size()) {

			throw new JRException("Invalid page index range : " + firstPageIndex + " - " + lastPageIndex + " of " + this.jasperPrint.getPages().size());
		}
		this.pageOffset = firstPageIndex;
		final PrinterJob printJob = PrinterJob.getPrinterJob();
		// Reads the job's current print service and sets it back through reflection. If a method
		// or class is not found, the step is skipped without any message.
		initPrinterJobFields(printJob);
		PageFormat pageFormat = printJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		printJob.setJobName("MED-Office - " + this.jasperPrint.getName());
		// For landscape the paper takes the report height as its width and the report width as its
		// height. The imageable area covers the whole sheet, with no margins.
		switch (this.jasperPrint.getOrientationValue()) {
			case LANDSCAPE:
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
				paper.setSize(this.jasperPrint.getPageHeight(), this.jasperPrint.getPageWidth());
				paper.setImageableArea(0, 0, this.jasperPrint.getPageHeight(), this.jasperPrint.getPageWidth());
				break;
			default:
				pageFormat.setOrientation(PageFormat.PORTRAIT);
				paper.setSize(this.jasperPrint.getPageWidth(), this.jasperPrint.getPageHeight());
				paper.setImageableArea(0, 0, this.jasperPrint.getPageWidth(), this.jasperPrint.getPageHeight());
				break;
		}
		pageFormat.setPaper(paper);

		Book book = new Book();
		// The Book holds exactly the requested number of pages, all using this Printable and one
		// page format.
		book.append(this, pageFormat, lastPageIndex - firstPageIndex + 1);

		printJob.setCopies(getCopies());
		printJob.setPageable(book);

		try {
			// A named printer is used only when no dialog is shown. If no service has that exact
			// name, the job keeps the service it already had.
			if (!withPrintDialog) {
				if (thePrinter != null) {
					PrintService[] ps = PrinterJob.lookupPrintServices();
					if (ps != null) {
						for (PrintService curService : ps) {
							if (curService.getName().equals(thePrinter)) {
								printJob.setPrintService(curService);
								break;
							}
						}
					}
				}
			}
		} catch (PrinterException pr) {
			printMessage("Error printing report.", pr.getMessage());
		}

		try {
			if (withPrintDialog) {
				// If the user cancels the dialog, nothing is printed and false is returned.
				// Without the dialog, the result stays true even when printing then fails.
				isOK = printJob.printDialog();
				if (isOK) {
					printJob.print();
				}
			} else {
				// Printing runs on the SWT UI thread, and the calling thread waits for it to
				// finish. The printer name is recorded only after print() returns without an
				// exception.
				Display.getDefault().syncExec(
						new Runnable() {
							@Override
							public void run() {
								try {
									printJob.print();
									Report.setPrinterUsed(printJob.getPrintService().getName());
								} catch (PrinterException e) {
									printMessage("Error printing report.", e.getMessage() + '\r'
											+ e.getCause());
								}
							}
						}
						);
			}
		}
		catch (Exception ex) {
			printMessage("Error printing report.", ex.getMessage());
		}
		return isOK;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Being interrupted only shows a message; the page is still rendered.
		if (Thread.currentThread().isInterrupted()) {
			printMessage("Error printing report.", "Current thread interrupted.");
		}
		// With pageOffset 2, AWT's page 0 maps to report page 2.
		pageIndex = pageIndex + this.pageOffset;
		if (pageIndex < 0 || pageIndex >= this.jasperPrint.getPages().size()) {
			return Printable.NO_SUCH_PAGE;
		}
		try {
			JRGraphics2DExporter exporter = new JRGraphics2DExporter();

			exporter.setParameter(JRExporterParameter.JASPER_PRINT, this.jasperPrint);
			exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, graphics);
			exporter.setParameter(JRExporterParameter.PAGE_INDEX, Integer.valueOf(pageIndex));

			exporter.exportReport();
		} catch (JRException e) {
			// A failed export is reported, but the page is still returned as existing, so the job
			// goes on.
			printMessage("Error printing report.", e.getMessage());
		}
		return Printable.PAGE_EXISTS;
	}

	private Image printPageToImage(int pageIndex, float zoom) throws JRException {
		// The +1 accounts for the truncating cast. For example, width 595 at zoom 1.5 gives 892.5,
		// truncated to 892, plus 1 gives 893 pixels.
		int width = (int) (this.jasperPrint.getPageWidth() * zoom) + 1;
		int height = (int) (this.jasperPrint.getPageHeight() * zoom) + 1;

		BufferedImage pageImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		JRGraphics2DExporter exporter = new JRGraphics2DExporter();

		exporter.setParameter(JRExporterParameter.JASPER_PRINT, this.jasperPrint);
		exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, pageImage.getGraphics());
		exporter.setParameter(JRExporterParameter.PAGE_INDEX, Integer.valueOf(pageIndex));
		exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, Float.valueOf(zoom));

		exporter.exportReport();

		return pageImage;
	}

	public static void initPrinterJobFields(PrinterJob job) {
		Class<?> c = job.getClass();
		try {
			Class<?> printServiceClass = Class.forName("javax.print.PrintService");
			Method m = c.getMethod("getPrintService", (Class[]) null);
			Object printService = m.invoke(job, (Object[]) null);

			m = c.getMethod("setPrintService", new Class[] { printServiceClass });
			m.invoke(job, new Object[] { printService });
		} catch (NoSuchMethodException nsme) {
		} catch (IllegalAccessException iae) {
		} catch (InvocationTargetException ite) {
		} catch (ClassNotFoundException cfne) {
		}
	}

	/**
	 * Returns the pixel count of the image printPageToImage would make at this zoom. For example,
	 * 595 by 842 at zoom 1 gives 596 × 843 = 502428.
	 */
	public static long getImageSize(JasperPrint jasperPrint, float zoom) {
		int width = (int) (jasperPrint.getPageWidth() * zoom) + 1;
		int height = (int) (jasperPrint.getPageHeight() * zoom) + 1;
		long size = (width * height);
		return size;
	}

	public int getCopies() {
		return this.copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	/**
	 * Runs on the UI thread and blocks the caller until the error dialog is dismissed.
	 */
	protected void printMessage(final String t, final String m) {
		Display.getDefault().syncExec(
				new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(LibPlugin.getDefault().getShell(),
								t, m);
					}
				}
				);
	}
}
