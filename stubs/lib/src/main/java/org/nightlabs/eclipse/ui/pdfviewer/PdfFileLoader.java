/* Stand-in for the outside library org.nightlabs.eclipse.ui.pdfviewer (not on Maven Central): only what this program calls. */
package org.nightlabs.eclipse.ui.pdfviewer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;

import com.sun.pdfview.PDFFile;

/** Reads a PDF file into memory. */
public final class PdfFileLoader {

	private PdfFileLoader() {
	}

	public static PDFFile loadPdf(final File file, final IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Loading " + file.getName(), 2);
		try {
			final byte[] bytes = Files.readAllBytes(file.toPath());
			monitor.worked(1);
			final PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(bytes));
			monitor.worked(1);
			return pdfFile;
		} finally {
			monitor.done();
		}
	}
}
