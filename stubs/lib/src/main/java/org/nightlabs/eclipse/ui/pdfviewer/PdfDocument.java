/* Stand-in for the outside library org.nightlabs.eclipse.ui.pdfviewer (not on Maven Central): only what this program calls. */
package org.nightlabs.eclipse.ui.pdfviewer;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.eclipse.core.runtime.IProgressMonitor;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

/**
 * A PDF file whose pages are placed on one plane (in points, 1/72 inch). Subclasses decide the
 * placing. Pages are drawn by PDFBox from the file's bytes.
 */
public abstract class PdfDocument {

	private final PDFFile pdfFile;
	private final Point2D[] pageSizes;
	private PDDocument pdDocument;
	private PDFRenderer renderer;

	protected PdfDocument(final PDFFile pdfFile, final IProgressMonitor monitor) {
		if (pdfFile == null) {
			throw new IllegalArgumentException("pdfFile is null");
		}
		this.pdfFile = pdfFile;
		final int count = pdfFile.getNumPages();
		this.pageSizes = new Point2D[count];
		monitor.beginTask("Reading pages", count);
		try {
			for (int i = 0; i < count; i++) {
				// pages of PDFFile are numbered from 1
				final PDFPage page = pdfFile.getPage(i + 1, true);
				if (page == null) {
					throw new IllegalStateException("Page " + (i + 1) + " of " + count + " cannot be read");
				}
				this.pageSizes[i] = new Point2D.Float(page.getWidth(), page.getHeight());
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
	}

	public int getPageCount() {
		return this.pageSizes.length;
	}

	/** Size of a page (index from 0), in points, as shown (rotation applied). */
	public Point2D getPageSize(final int pageIndex) {
		return this.pageSizes[pageIndex];
	}

	/** Where a page (index from 0) lies on the document plane, in points. */
	public abstract Rectangle2D getPageBounds(int pageIndex);

	/** Size of the whole plane, in points. */
	public abstract Point2D getDocumentSize();

	/** Draws a page (index from 0) at scale pixels per point. */
	public synchronized BufferedImage renderPage(final int pageIndex, final float scale) throws IOException {
		if (this.renderer == null) {
			final byte[] bytes = bytesOf(this.pdfFile);
			if (bytes != null) {
				this.pdDocument = PDDocument.load(bytes);
				this.renderer = new PDFRenderer(this.pdDocument);
			}
		}
		if (this.renderer != null) {
			return this.renderer.renderImage(pageIndex, scale, ImageType.RGB);
		}
		// the bytes behind the PDFFile could not be reached: let it draw the page itself
		final Point2D size = getPageSize(pageIndex);
		final int width = Math.max(1, Math.round((float) size.getX() * scale));
		final int height = Math.max(1, Math.round((float) size.getY() * scale));
		final java.awt.Image image = this.pdfFile.getPage(pageIndex + 1, true).getImage(width, height, null, null, true, true);
		final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = result.createGraphics();
		try {
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return result;
	}

	/** Releases what rendering holds; renderPage opens it again when called. */
	public synchronized void close() {
		this.renderer = null;
		if (this.pdDocument != null) {
			try {
				this.pdDocument.close();
			} catch (final IOException e) {
				// memory only: nothing left to release
			}
			this.pdDocument = null;
		}
	}

	/** The whole buffer the PDFFile was read from, or null when it cannot be reached. */
	private static byte[] bytesOf(final PDFFile pdfFile) {
		try {
			final Field field = PDFFile.class.getDeclaredField("buf");
			field.setAccessible(true);
			final ByteBuffer buffer = ((ByteBuffer) field.get(pdfFile)).duplicate();
			buffer.clear();
			final byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		} catch (final ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}
}
