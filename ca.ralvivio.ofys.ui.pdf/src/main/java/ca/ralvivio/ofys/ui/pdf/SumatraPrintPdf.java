/*
 * Prints a PDF file on Windows by launching a SumatraPDF executable that is copied out of the
 * plugin bundle the first time it is needed. Callers set the printer name, document and copy count
 * through the setters, then call print, which builds the argument array and starts the process.
 * Extra copies are expressed as repeated whole-document page ranges, which needs the page count
 * read from the PDF. The process is started without waiting, so print returns once it has launched
 * and does not report whether anything actually printed.
 */
package ca.ralvivio.ofys.ui.pdf;

import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.file.FileUtil;

import com.sun.pdfview.PDFFile;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.nightlabs.eclipse.ui.pdfviewer.PdfFileLoader;
import org.osgi.framework.Bundle;

public class SumatraPrintPdf {
	
	private static final Logger logger = Logger.getLogger(SumatraPrintPdf.class.getName());
	
	private String printerName;
	private File documentPdf;
	private int nbCopies;
	
	public void print() throws PrinterException {
		// On any other system this always throws, without trying another printing route.
		if (SystemUtils.IS_OS_WINDOWS) {
			File sumatraExeFile = null;
			try {
				sumatraExeFile = copySumatraPDFToUserDir();
				String[] command = buildCommandArguments(sumatraExeFile);
				Runtime.getRuntime().exec(command, null, null);
			} catch (final Exception e) {
				logger.log(Level.SEVERE, "sumatraExeFile " + sumatraExeFile, e);
				throw new PrinterException(e.getClass().getName() + " - " + e.getMessage());
			}
		} else {
			throw new PrinterException("print with sumatra pdf is only supported on windows system");
		}
	}
	
	private File copySumatraPDFToUserDir() throws Exception {
		// Places the executable in the parent of the platform's instance location; an existing
		// file there is reused as is and never refreshed from the bundle.
		File installPath = new File(Platform.getLocation().toString()).getParentFile();
		File out = new File(installPath, "SumatraPDF.exe");
		if (!out.exists()) {
			Bundle bundle = PdfPlugin.getDefault().getBundle();
			Path path = new Path("SumatraPDF.exe");
			URL url = FileLocator.find(bundle, path, Collections.EMPTY_MAP);
			// toFileURL extracts the entry to disk when the bundle is packed, so the result can be
			// opened as a File.
			URL fileURL = FileLocator.toFileURL(url);
			//replace " " by %20 so that the URL can be parsed as a URI
			String fixedUrl = fileURL.toString().replaceAll(" ", "%20");
			File in = new File(URI.create(fixedUrl));
			FileUtil.copyFile(in, out);
		}
		return out;
	}
	
	/**
	 * Produces the same options as buildCommandArguments, but as a single string with each path
	 * and name in double quotes.
	 */
	protected String buildCommand(File sumatraExeFile) throws IOException {
		String command = "";
		command = "\"" + sumatraExeFile.toString() + "\" ";
		command = command + " -print-to \"" + printerName + "\" ";
		// A count of 0 or 1 adds no print-settings, leaving the copy count to SumatraPDF's default
		// of one.
		if (nbCopies > 1) {
			PDFFile pdfFile = PdfFileLoader.loadPdf(documentPdf, new NullProgressMonitor());
			int numPages = pdfFile.getNumPages();
			command = command + " -print-settings \"";
			JoinList list = new JoinList(";");
			for (int i = 0; i < nbCopies; i += 1) {
				list.add("1-" + numPages);
			}
			command = command + list.toString() + "\" ";
		}
		command = command + " \"" + documentPdf.getAbsolutePath() + "\"";
		return command;
	}
	
	protected String[] buildCommandArguments(File sumatraExeFile) throws IOException {
		String command = "";
		// Parts are joined with '|' and split again at the end, so each piece becomes one process
		// argument and needs no quoting.
		command = command + sumatraExeFile.toString() + "|";
		command = command + "-print-to|" + printerName + "|";
		if (nbCopies > 1) {
			PDFFile pdfFile = PdfFileLoader.loadPdf(documentPdf, new NullProgressMonitor());
			int numPages = pdfFile.getNumPages();
			command = command + "-print-settings|";
			JoinList list = new JoinList(";");
			// One "1-N" range per copy; for 2 copies of a 3-page PDF the setting reads "1-3;1-3".
			for (int i = 0; i < nbCopies; i += 1) {
				list.add("1-" + numPages);
			}
			command = command + list.toString() + "|";
		}
		command = command + documentPdf.getAbsolutePath();
		return command.split("\\|");
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public File getDocumentPdf() {
		return documentPdf;
	}

	public void setDocumentPdf(File documentPdf) {
		this.documentPdf = documentPdf;
	}

	public int getNbCopies() {
		return nbCopies;
	}

	public void setNbCopies(int nbCopies) {
		this.nbCopies = nbCopies;
	}

}
