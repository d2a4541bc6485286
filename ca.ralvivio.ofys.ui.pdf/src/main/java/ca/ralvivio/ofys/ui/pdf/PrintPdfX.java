/*
 * Prints a PDF through Java's printing API: each constructor loads the document with PDFBox, and
 * the full constructors also set up a PrinterJob with the named print service (found through
 * LibPlugin's printer list), the copy count and the job name. printPdf turns each PDF page into
 * one Book entry whose PageFormat is copied from the supplied format, or from the job's full-sheet
 * default when none is set, then hands the Book to the job. The print mode chooses between
 * shrink-to-fit and actual-size scaling. The byte-array-only constructor creates no job, so setJob
 * must be called before print. Static helpers look up services, build default formats and show a
 * page-setup dialog.
 */
package ca.ralvivio.ofys.ui.pdf;

import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.util1.ClosureA;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * Holds one loaded document plus the job and format used to print it; the document is closed after
 * a successful printPdf, so each instance prints at most once.
 */
public class PrintPdfX {
    
    public enum PRINT_MODE {
        ACTUAL_SIZE,FIT
    }
	
	private static final Logger logger = Logger.getLogger(PrintPdfX.class.getName());
	
	// A4 dimensions in points (72 points = 1 inch)
	// A4 = 210mm x 297mm = 8.27 inches x 11.69 inches
	// In points: 595.276 x 841.89
	private static final double A4_WIDTH = 595.276;
	private static final double A4_HEIGHT = 841.89;
	private static final double TOLERANCE = 2.0; // Tolerance for A4 detection (in points)
	
	// US Letter dimensions in points
	private static final double LETTER_WIDTH = 612.0;  // 8.5 inches x 72 points/inch
	private static final double LETTER_HEIGHT = 792.0; // 11 inches x 72 points/inch

	/**
	 * Owned by this instance from load until printPdf closes it after a successful print.
	 */
	private PDDocument pdfFile;
	private PrinterJob job;
	private PageFormat pageFormat;
	/**
	 * Read only by getPrintable; FIT unless changed through setPrintMode.
	 */
	private PRINT_MODE printMode = PRINT_MODE.FIT;
	
	/**
	 * The service is looked up before the PDF is loaded, so an unknown printer name fails before
	 * any file is read.
	 */
	public PrintPdfX(File file, String printServiceName, String jobName, int numberOfCopies,
			PageFormat pageFormat) throws Exception {
		this.pageFormat = pageFormat;
		PrintService printService = getService(printServiceName);
		job = PrinterJob.getPrinterJob();
		pdfFile = PDDocument.load(file);
		job.setCopies(numberOfCopies);
		job.setJobName(jobName);
		job.setPrintService(printService);
	}

	public PrintPdfX(byte[] file, String printServiceName, String jobName, int numberOfCopies,
			PageFormat pageFormat) throws Exception {
		this.pageFormat = pageFormat;
		PrintService printService;
		try {
			logger.info("PrintPdfX: Loading PDF from byte array, size=" + file.length + " bytes, jobName=" + jobName);
			printService = getService(printServiceName);
			job = PrinterJob.getPrinterJob();
			pdfFile = PDDocument.load(file);
			logger.info("PrintPdfX: PDF loaded successfully. Pages=" + pdfFile.getNumberOfPages() + ", PDFVersion=" + pdfFile.getVersion());
			
			// Log page size info
			if (pdfFile.getNumberOfPages() > 0) {
				PDPage firstPage = pdfFile.getPage(0);
				logger.info("PrintPdfX: First page size - width=" + firstPage.getBBox().getWidth() + 
							", height=" + firstPage.getBBox().getHeight());
			}
			
			job.setCopies(numberOfCopies);
			job.setJobName(jobName);
			job.setPrintService(printService);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "PrintPdfX: Failed to load PDF from byte array. Size=" + file.length + " bytes", e);
			throw e;
		}
	}
	
	/**
	 * Creates no PrinterJob, unlike the other constructors; callers must supply one through setJob
	 * before printing.
	 */
	public PrintPdfX(byte[] file) throws Exception {
		try {
			logger.info("PrintPdfX: Loading PDF from byte array (simple constructor), size=" + file.length + " bytes");
			pdfFile = PDDocument.load(file);
			logger.info("PrintPdfX: PDF loaded successfully. Pages=" + pdfFile.getNumberOfPages() + ", PDFVersion=" + pdfFile.getVersion());
			
			// Log page size info
			if (pdfFile.getNumberOfPages() > 0) {
				PDPage firstPage = pdfFile.getPage(0);
				logger.info("PrintPdfX: First page size - width=" + firstPage.getBBox().getWidth() + 
							", height=" + firstPage.getBBox().getHeight());
				logger.info("PrintPdfX: First page MediaBox=" + firstPage.getMediaBox() + 
							", CropBox=" + firstPage.getCropBox());
				logger.info("PrintPdfX: First page has contents: " + (firstPage.getContents() != null));
				logger.info("PrintPdfX: First page resources: " + (firstPage.getResources() != null));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "PrintPdfX: Failed to load PDF from byte array (simple constructor). Size=" + file.length + " bytes", e);
			throw e;
		}
	}

	private static PrintService getService(String printServiceName) throws PrinterException {
		// The name is resolved through the plugin's printer list rather than by scanning
		// PrintServiceLookup directly.
		return LibPlugin.getDefault().getPrinterList().getPrintService(printServiceName);
	}

	public void print() throws PrinterException {
		printPdf();
	}

	public static PrintService getPrintService(String printServiceName) throws PrinterException {
	    PrintService printService = getService(printServiceName);
	    return printService;
	}

	public static PageFormat defaultPageFormat(PrintService printService) throws PrinterException {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintService(printService);
		return defaultPageFormat(printerJob);
	}

	/**
	 * Builds a paper the size of the printer's default sheet with the whole sheet imageable, then
	 * lets validatePage pull the area back to what the printer can reach. For Letter, 612x792
	 * starts as imageable (0,0,612,792) and shrinks to the device's real margins.
	 */
	private static PageFormat defaultPageFormat(PrinterJob printerJob) throws PrinterException {
		PageFormat pf = printerJob.defaultPage();
		Paper defaultPaper = pf.getPaper();
		Paper fullSheetPaper = new Paper();
		fullSheetPaper.setSize(defaultPaper.getWidth(), defaultPaper.getHeight());
		fullSheetPaper.setImageableArea(0, 0, fullSheetPaper.getWidth(), fullSheetPaper.getHeight());
		pf.setPaper(fullSheetPaper);
		pf = printerJob.validatePage(pf);
		return pf;
	}
	
	private static PageFormat convertA4ToLetterIfNeeded(PageFormat pf) {
		Paper paper = pf.getPaper();
		double width = paper.getWidth();
		double height = paper.getHeight();
		
		// Check if paper is A4 (portrait or landscape)
		boolean isA4Portrait = (Math.abs(width - A4_WIDTH) < TOLERANCE && Math.abs(height - A4_HEIGHT) < TOLERANCE);
		boolean isA4Landscape = (Math.abs(width - A4_HEIGHT) < TOLERANCE && Math.abs(height - A4_WIDTH) < TOLERANCE);
		
		if (isA4Portrait) {
			logger.info("PrintPdfX: A4 portrait détecté, conversion en Letter");
			Paper letterPaper = new Paper();
			letterPaper.setSize(LETTER_WIDTH, LETTER_HEIGHT);
			letterPaper.setImageableArea(
				paper.getImageableX(),
				paper.getImageableY(),
				paper.getImageableWidth(),
				paper.getImageableHeight()
			);
			pf.setPaper(letterPaper);
		} else if (isA4Landscape) {
			logger.info("PrintPdfX: A4 paysage détecté, conversion en Letter");
			Paper letterPaper = new Paper();
			letterPaper.setSize(LETTER_HEIGHT, LETTER_WIDTH);
			letterPaper.setImageableArea(
				paper.getImageableX(),
				paper.getImageableY(),
				paper.getImageableWidth(),
				paper.getImageableHeight()
			);
			pf.setPaper(letterPaper);
		}
		
		return pf;
	}

	public static void openPageFormatDialog(final String printServiceName, PageFormat pageFormat,
			final ClosureA<PageFormat> callback) throws PrinterException {
		PrintService printService = getService(printServiceName);
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintService(printService);
		// A one-element array so the anonymous Runnable can replace the format it was given.
		final PageFormat[] pf = new PageFormat[1];
		pf[0] = pageFormat;
		if (pf[0] == null) {
			pf[0] = printerJob.defaultPage();
		}
		try {
			// invokeLater returns at once, so this method ends before the dialog opens and the
			// result only reaches the caller through the callback on the Swing event thread. This
			// catch sees only scheduling errors, not errors raised inside run.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// pageDialog hands back the original format unchanged when the user cancels,
					// so the callback always receives a non-null format.
					pf[0] = printerJob.pageDialog(pf[0]);
					callback.execute(pf[0]);
				}
			});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while showing pageDialog for printServiceName " + printServiceName, e);
		}
	}

    /**
     * Returns the bounding box of page 0 as {width, height}; the loop stops after its first pass,
     * and {0, 0} comes back when there is no document or it has no pages.
     */
    public double[] getFirstPageSize() {
    	double[] size = {0, 0};
    	if (pdfFile != null) {
    		for (int i = 0; i < pdfFile.getNumberOfPages(); i += 1) {
    	        PDPage page = pdfFile.getPage(i);
    	        size[0] = page.getBBox().getWidth();
    	        size[1] = page.getBBox().getHeight();
    	        break;
    		}
    	}
    	return size;
    }

	public void printPdf() throws PrinterException {
		try {
			logger.info("PrintPdfX.printPdf: Starting print job. Total pages=" + pdfFile.getNumberOfPages());
			// Used here only for its page count in getPrintable's bounds check; the Printable
			// itself is built from the document.
			PDFPageable pdfPageable = new PDFPageable(pdfFile, Orientation.AUTO, false, 0, false);
			Book book = new Book();
			for (int i = 0; i < pdfFile.getNumberOfPages(); i += 1) {
				PDPage page = pdfFile.getPage(i);
				PageFormat pf;
				// With no format set, the default is recomputed from the job for every page.
				if (pageFormat == null) {
					pf = defaultPageFormat(job);
					logger.info("PrintPdfX.printPdf: Using default page format");
				} else {
					pf = pageFormat;
					logger.info("PrintPdfX.printPdf: Using provided page format");
				}
				double width = page.getBBox().getWidth();
				double height = page.getBBox().getHeight();
				logger.info("PrintPdfX.printPdf: Page " + (i+1) + " - PDF page size: " + width + "x" + height + 
							", MediaBox=" + page.getMediaBox());
				
				// Any negative paper or imageable value falls back to the PDF page's own box size,
				// or to 0 for the origin, so the Book entry always gets usable dimensions.
				double sw = pf.getPaper().getWidth() < 0 ? width : pf.getPaper().getWidth();
				double sh = pf.getPaper().getHeight() < 0 ? height : pf.getPaper().getHeight();
				double ix = pf.getPaper().getImageableX() < 0 ? 0 : pf.getPaper().getImageableX();
				double iy = pf.getPaper().getImageableY() < 0 ? 0 : pf.getPaper().getImageableY();
				double iw = pf.getPaper().getImageableWidth() < 0 ? width : pf.getPaper().getImageableWidth();
				double ih = pf.getPaper().getImageableHeight() < 0 ? height : pf.getPaper().getImageableHeight();
				
				logger.info("PrintPdfX.printPdf: Page " + (i+1) + " - Paper size: " + sw + "x" + sh + 
					", Imageable: (" + ix + "," + iy + ") " + iw + "x" + ih);
				
				// Make sure the PageFormat has the correct dimensions
				PageFormat bookFormat = new PageFormat();
				// A fresh PageFormat and Paper per page keep the shared pageFormat from being
				// changed by the Book; orientation is copied across explicitly because the new
				// PageFormat starts in portrait.
				bookFormat.setOrientation(pf.getOrientation());
				Paper paper = new Paper();
				paper.setSize(sw, sh);
				paper.setImageableArea(ix, iy, iw, ih);
				bookFormat.setPaper(paper);
				// Book passes its own index i to the Printable, which matches the PDF page index
				// because pages are appended in order starting from 0.
				book.append(getPrintable(pdfPageable, i), bookFormat);
				logger.info("PrintPdfX.printPdf: Page " + (i+1) + " appended to print book");
			}
			job.setPageable(book);
			logger.info("PrintPdfX.printPdf: Sending " + pdfFile.getNumberOfPages() + " page(s) to printer");
			// Blocks until the job has been spooled; a PrinterException here skips the close below
			// and propagates.
			job.print();
			logger.info("PrintPdfX.printPdf: Print job completed successfully");
			// Closed only once printed: after a failure the caller may try the same job on
			// another printer.
			try {
				pdfFile.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "PrintPdfX.printPdf: Failed to close PDF document", e);
			}
		} catch (final PrinterException e) {
			logger.log(Level.SEVERE, "PrintPdfX.printPdf: Printer exception occurred", e);
			throw e;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "PrintPdfX.printPdf: Unexpected exception occurred", e);
			// Only the message of the original exception is carried into the PrinterException.
			throw new PrinterException(e.getMessage());
		}
	}

	/**
	 * Rejects page indexes past the end of the document with IndexOutOfBoundsException; negative
	 * indexes are not checked here.
	 */
	public Printable getPrintable(PDFPageable pdfPageable, int page) {
		if (page >= pdfPageable.getNumberOfPages()) {
			throw new IndexOutOfBoundsException(page + " >= " + pdfPageable.getNumberOfPages());
		}
		// In FIT mode, SHRINK_TO_FIT scales down pages larger than the imageable area and never
		// enlarges smaller ones; ACTUAL_SIZE mode prints pages unscaled.
		PDFPrintable printable = new PDFPrintable(pdfFile,
				printMode == PRINT_MODE.ACTUAL_SIZE ? Scaling.ACTUAL_SIZE : Scaling.SHRINK_TO_FIT, false, 0, true);
		return printable;
	}

	/**
	 * Writes to standard output rather than the class logger; a null format prints "null" between
	 * the markers.
	 */
	static void logPageFormat(PageFormat pf) {
        System.out.println("#start pf");
        if (pf != null) {
            System.out.println("pf w : " + pf.getWidth());
            System.out.println("pf h : " + pf.getHeight());
            System.out.println("pf ix : " + pf.getImageableX());
            System.out.println("pf iy : " + pf.getImageableY());
            System.out.println("pf iw : " + pf.getImageableWidth());
            System.out.println("pf ih : " + pf.getImageableHeight());
            System.out.println("pf o : " + (pf.getOrientation() == PageFormat.LANDSCAPE ? "landscape" : "portrait"));
        } else {
            System.out.println("null");
        }
        System.out.println("#end pf");
	}

	public void setJob(PrinterJob job) {
		this.job = job;
	}

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	public PRINT_MODE getPrintMode() {
		return printMode;
	}

	public void setPrintMode(PRINT_MODE printMode) {
		// A null mode resets to FIT, so getPrintable never sees null.
		this.printMode = printMode == null ? PRINT_MODE.FIT : printMode;
	}
	
}
