/*
 * Handles the reply to a report job: it unpacks the returned container of finished reports, then
 * either opens PDF output in an external viewer or sends it to a printer, and always opens CSV and
 * XML output in an external viewer. responseReceived drives everything. Document bytes are saved
 * through FileUtil.saveToFileRelativeFromHome and then launched, unless a local file named in the
 * report properties already holds the document, in which case that file is used. When a shared
 * finishedReport and an expected numberOfDocuments are supplied, successive responses add their
 * PDFs to it, and only the response that completes the count merges them with joinPdfs and shows
 * the result. A failed print falls back to opening the same output in the viewer.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.pdf.PrintPdfX;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.swt.program.Program;

public class ReportCallback extends JobCallback {
	private static final Logger logger = Logger.getLogger(ReportCallback.class.getName());

	private Object dataObject;
	private XReportContainer reportContainer;
	private XReportReturnContainer reportReturnContainer;
	/**
	 * Chooses the branch for PDF output in responseReceived: true opens a viewer, false prints;
	 * both constructors overwrite this default.
	 */
	private boolean showInPdf = true;
	/**
	 * Accumulator shared across several responses; while it is null, each PDF is shown on its own.
	 */
	public transient XFinishedReport finishedReport = null;
	/**
	 * Number of documents to collect in finishedReport before they are merged and shown; if null,
	 * the accumulated documents are never shown.
	 */
	public transient Integer numberOfDocuments = null;
	
	/**
	 * @param showInPdf
	 *            if false will directly send to printer
	 */
	public ReportCallback(String titre, boolean showInPdf,
			boolean useInternalPdfViewer, IStatusHandler statusHandler) {
		super(titre, statusHandler);
		this.showInPdf = showInPdf;
	}

	public ReportCallback(String titre, boolean showInPdf,
			boolean useInternalPdfViewer, XFinishedReport fr, Integer nd, IStatusHandler statusHandler) {
		super(titre, statusHandler);
		this.showInPdf = showInPdf;
		this.finishedReport = fr;
		this.numberOfDocuments = nd;
	}
	
	/**
	 * Returns without any action on a null response or null payload; any exception, including a
	 * failed cast of the payload, is caught and logged with toString(), so a bad reply never
	 * reaches the caller.
	 */
	public void responseReceived(ReturnObject response) {
		if (response == null || response.getObj() == null)
			return;
		try {
			XReportReturnContainer container = (XReportReturnContainer) response
					.getObj();
			// Kept so getReportReturnContainer() exposes the most recent reply.
			reportReturnContainer = container;
			Map<IReport, XFinishedReport> pdfReports = container
					.getPdfTypeXFinishedReport();

			boolean hasPdf = pdfReports.isEmpty() == false;
			
			Map<IReport, XFinishedReport> csvReports = container
					.getCsvTypeXFinishedReport();
			boolean hasCsv = csvReports.isEmpty() == false;
			if (hasPdf) {

				for (Map.Entry<IReport, XFinishedReport> entry : pdfReports
						.entrySet()) {
					File docFile = null;
					// A local file replaces the bytes only when the bytes are null or empty and
					// the localDocumentfileName property is set; otherwise docFile stays null and
					// the bytes are used.
					if ((entry.getValue().getDocument() == null
							|| (entry.getValue().getDocument() != null && 
									entry.getValue().getDocument().length == 0)
							)
							&& entry.getValue().getProperties().getValue("localDocumentfileName", null) != null) {
						docFile = new File((String) entry.getValue()
								.getProperties().getValue("localDocumentfileName", null));
					}
					if (showInPdf) {
						
						if (docFile == null || !docFile.exists()) {
							// Accumulating mode, e.g. with numberOfDocuments 3: the first two
							// responses only add their bytes; the third finds size 3, joins the
							// three into one PDF, replaces the list with it and shows it under the
							// third entry's report key. Once the size passes the count, the
							// equality never holds again.
							if (finishedReport != null) {
								finishedReport.addDocument(entry.getValue().getDocument());
								if (numberOfDocuments != null 
										&& numberOfDocuments.intValue() == finishedReport.getDocuments().size()) {
									// A single collected document is shown as is, without going
									// through joinPdfs.
									if (finishedReport.getDocuments().size() > 1) {
										byte[] document = joinPdfs(finishedReport);
										finishedReport.getDocuments().clear();
										finishedReport.addDocument(document);
									}
									show(entry.getKey(), finishedReport);
								}
							} else {
								show(entry.getKey(), entry.getValue());
							}
						} else {
							show(docFile);
						}

					} else {
						if (docFile == null || !docFile.exists()) {
							print(entry.getKey(), entry.getValue());
						} else {
							print(entry.getKey(), docFile);
						}
					}
				}

			}
			// CSV output ignores showInPdf and always goes to the external viewer.
			if (hasCsv) {
				for (Map.Entry<IReport, XFinishedReport> entry : csvReports.entrySet()) {
					showWithExternalViewer(entry.getKey(), entry.getValue());
				}
			}
			Map<IReport, XFinishedReport> xmlReports = container
					.getXmlTypeXFinishedReport();
			for (Map.Entry<IReport, XFinishedReport> entry : xmlReports.entrySet()) {
				showWithExternalViewer(entry.getKey(), entry.getValue());
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in Callback response. " + toString(), e);
		}
	}

	private void show(IReport ireport, XFinishedReport finishedReport) {
		showWithExternalViewer(ireport, finishedReport);
	}
	
	private void show(File f) {
		showWithExternalViewer(f);
	}

	/**
	 * Pauses 300 ms after the launch; an interruption is only logged and the method returns
	 * normally.
	 */
	private static void showWithExternalViewer(File file) {
		Program.launch(file.getAbsolutePath());
		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Each document of the report is written to its own file and launched in turn; documents whose
	 * save returned null are left out of the list and never launched.
	 */
	public static void showWithExternalViewer(IReport ireport, XFinishedReport finishedReport) {
		List<File> files = writeOnDisk(ireport, finishedReport);
		for (File file : files) {
			Program.launch(file.getAbsolutePath());
			try {
				TimeUnit.MILLISECONDS.sleep(300);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}
	
	/**
	 * Same launch-and-pause loop as above, but through HtmlResource URLs instead of files written
	 * to disk.
	 */
	public static void showWithExternalViewerHtml(IReport ireport, XFinishedReport finishedReport) {
		List<HtmlResource> resources = getHtmlResources(ireport, finishedReport);
		for (HtmlResource resource : resources) {
			Program.launch(resource.getUrl());
			try {
				TimeUnit.MILLISECONDS.sleep(300);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}

	/**
	 * Only "xml" output gets an .xml name; any other output, csv included, is named .pdf. The
	 * viewer preference is read again for each document, and a document whose resource cannot be
	 * built is skipped after its stack trace is printed.
	 */
	private static List<HtmlResource> getHtmlResources(IReport ireport, XFinishedReport finishedReport) {
		String output = finishedReport.getProperties().getOutput("pdf");

		String extension;
		if ("xml".equals(output)) {
			extension = ".xml";
		} else {
			extension = ".pdf";
		}
		List<HtmlResource> files = new ArrayList<>();
		int i = 0;
		for (byte[] document : finishedReport) {
			String fileName;
			// Names follow report name + 1-based index + "_" + timestamp + extension, e.g. report
			// "Sales" yields "Sales1_<timestamp>.pdf", then "Sales2_..."; the index keeps names
			// within one call apart even when the timestamp is the same second.
			fileName = ireport.getName() + (++i) + "_" + getFormattedDateTimeForFileName() + extension;
			fileName = formatForOSFileSystem(fileName);
			try {

				boolean recentViewer = (Boolean) Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
				files.add(
						HtmlBrowserTools.newHtmlPdfViewerResource(
								fileName, document, false, recentViewer));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return files;
	}

	/**
	 * Output "xml" maps to .xml under /temp/xml/, "csv" to .txt under /temp/csv/, and anything
	 * else to .pdf under /temp/pdf/.
	 */
	private static List<File> writeOnDisk(IReport ireport, XFinishedReport finishedReport) {
		String output = finishedReport.getProperties().getOutput("pdf");
		
		String extension;
		String subFolder;
		if ("xml".equals(output)) {
			extension = ".xml";
			subFolder = "/temp/xml/";
		} else if ("csv".equals(output)) {
			extension = ".txt";
			subFolder = "/temp/csv/";
		} else {
			extension = ".pdf";
			subFolder = "/temp/pdf/";
		}
		
		List<File> files = new ArrayList<>();
		int i = 0;
		for (byte[] document : finishedReport) {
			String fileName;
			fileName = ireport.getName() + (++i) + "_" + getFormattedDateTimeForFileName() + extension;
			fileName = formatForOSFileSystem(fileName);
			fileName = subFolder + fileName;

			logger.info("Writing " + ireport.getName() + " " + i + " to file " + fileName);
			File file = FileUtil.saveToFileRelativeFromHome(fileName, document);
			if (file != null) {
				files.add(file);
			} else {
				logger.log(Level.SEVERE, "FileUtil.saveToFileRelativeFromHome returned file null", new Exception("File name = " + fileName));
			}
		}
		return files;
	}
	
	/**
	 * After the non-ASCII conversion, the two replace steps turn apostrophes and spaces into
	 * underscores, so "Q1 client's" becomes "Q1_client_s".
	 */
	private static String formatForOSFileSystem(String source) {
		source = StringUtils.convertNonAscii(source).replace('\'', '_').replace(' ', '_');
		return source;
	}

	/**
	 * Without a printer property nothing is printed or shown; only an error is logged. Copies
	 * default to 1 and the page format is optional. The try wraps the whole loop, so the first
	 * failure stops the remaining documents, and then every document of the report, printed or
	 * not, is opened in the viewer.
	 */
	private static void print(IReport ireport, XFinishedReport finishedReport) {
		String printer = ireport.getProperties().getPrinter(null);
		int nbCopies = ireport.getProperties().getNumberOfCopies(1);
		PageFormat2 pageFormat2 = (PageFormat2) ireport.getProperties().getValue("pageFormat", null);
		PageFormat pageFormat = ( pageFormat2 == null 
				? null
				: pageFormat2.toPageFormat());
		String info = String.format("Printing... report %s with properties %s", ireport.getName(), ireport.getProperties());

		PrintPdfX.PRINT_MODE printMode = 
				toPrintPdfXPrintMode(ireport.getPrintMode());
		if (printer == null) {
			logger.log(Level.SEVERE, "Failed to print. There is not printer defined for " + info);
		} else {
			logger.log(Level.INFO, info);
			int printErr = 0;
			try {
				int i = 0;
				for (byte[] document : finishedReport) {
					logger.log(Level.INFO, "Printing... document " + i);
					PrintPdfX job = new PrintPdfX(document, printer,
							ireport.getName() + i, nbCopies, pageFormat);
					job.setPrintMode(printMode);
					job.print();
				}
			} catch (PrinterException e) {
				printErr++;
				logger.log(Level.SEVERE, "Failed to print " + info, e);
			} catch (Exception e) {
				printErr++;
				logger.log(Level.SEVERE, "Failed to print " + info, e);
			}
			if (printErr > 0) {
				showWithExternalViewer(ireport, finishedReport);
			}
		}
	}
	
	/**
	 * Single-file counterpart of the method above: printOk is set only after print() returns, so
	 * any exception leads to opening the same file in the viewer.
	 */
	private static void print(IReport ireport, File file) {
		String printer = ireport.getProperties().getPrinter(null);
		int nbCopies = ireport.getProperties().getNumberOfCopies(1);
		PageFormat2 pageFormat2 = (PageFormat2) ireport.getProperties().getValue("pageFormat", null);
		PageFormat pageFormat = ( pageFormat2 == null 
				? null
				: pageFormat2.toPageFormat());
		String info = String.format("Printing... report %s with properties %s", ireport.getName(), ireport.getProperties());

		PrintPdfX.PRINT_MODE printMode = 
				toPrintPdfXPrintMode(ireport.getPrintMode());
		if (printer == null) {
			logger.log(Level.SEVERE, "Failed to print. There is not printer defined for " + info);
		} else {
			logger.log(Level.INFO, info);
			boolean printOk = false;
			try {
				int i = 0;
				logger.log(Level.INFO, "Printing... document " + i);
				PrintPdfX job = new PrintPdfX(file, printer,
						ireport.getName() + i, nbCopies, pageFormat);
				job.setPrintMode(printMode);
				job.print();
				printOk = true;
			} catch (PrinterException e) {
				logger.log(Level.SEVERE, "Failed to print " + info, e);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to print " + info, e);
			}
			if (!printOk) {
				showWithExternalViewer(file);
			}
		}
	}
	
	/**
	 * Any other value, including null, maps to null, which is passed unchanged to setPrintMode.
	 */
	private static PrintPdfX.PRINT_MODE toPrintPdfXPrintMode(PrintMode printMode) {
		if (printMode == PrintMode.ACTUAL_SIZE) {
			return PrintPdfX.PRINT_MODE.ACTUAL_SIZE;
		} else if (printMode == PrintMode.FIT) {
			return PrintPdfX.PRINT_MODE.FIT;
		} else {
			return null;
		}
	}
	
	/**
	 * Uses underscores only, so the result can go into file names; it has second resolution, which
	 * is why callers also add an index.
	 */
	public static String getFormattedDateTimeForFileName() {
		FastDateFormat format = FastDateFormat.getInstance("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

		return format.format(new Date(DateUtil.newCalendar().getTimeInMillis()));
	}

	/**
	 * Included in the error log of responseReceived to identify the failing callback.
	 */
	@Override
	public String toString() {
		return String.format("ReportCallback [functionName=%s, showInPdf=%s, wasUsedOnServer=%s, processMessages=%s, getDataObject()=%s, getReportContainer()=%s, getReportReturnContainer()=%s, killed()=%s]",
				getFunctionName(), showInPdf, wasUsedOnServer,
				processMessages, getDataObject(), getReportContainer(),
				getReportReturnContainer(), killed());
	}

	public Object getDataObject() {
		return dataObject;
	}

	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

	public XReportContainer getReportContainer() {
		return reportContainer;
	}

	public void setReportContainer(XReportContainer reportContainer) {
		this.reportContainer = reportContainer;
	}

	public XReportReturnContainer getReportReturnContainer() {
		return reportReturnContainer;
	}
	
	
	/**
	 * Joins the given PDF documents together in a single PDF document.
	 *
	 * @param pdfs
	 * @throws Exception
	 */
	public static byte[] joinPdfs(Iterable<byte[]> pdfs) throws Exception {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		Document document = new Document();
		PdfCopy pdfCopy = new PdfCopy(document, outputStream);

		document.open();

		for (byte[] pdf : pdfs) {
			if (pdf == null)
				continue;
			PdfReader pdfReader = new PdfReader(pdf);
			int n = pdfReader.getNumberOfPages();

			// imported pages are numbered from 1
			for (int page = 0; page < n;) {
				pdfCopy.addPage(pdfCopy.getImportedPage(pdfReader, ++page));
			}

			// Releases the reader's data held by the copy; it must come only after all of that
			// reader's pages have been added.
			pdfCopy.freeReader(pdfReader);
			pdfReader.close();
		}
		// Closing the Document finishes writing the PDF into the stream, so toByteArray() has to
		// come after it to get a complete file.
		document.close();
		outputStream.flush();
		outputStream.close();

		return outputStream.toByteArray();
	}

}
