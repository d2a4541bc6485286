/* Stand-in for the outside library org.nightlabs.eclipse.ui.pdfviewer (not on Maven Central): only what this program calls. */
package org.nightlabs.eclipse.ui.pdfviewer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.core.runtime.IProgressMonitor;

import com.sun.pdfview.PDFFile;

/** Pages one below the other, centred, with a gap between them. */
public class OneDimensionalPdfDocument extends PdfDocument {

	/** Gap between pages and around them, in points. */
	public static final float GAP = 10f;

	private final Rectangle2D[] bounds;
	private final Point2D documentSize;

	public OneDimensionalPdfDocument(final PDFFile pdfFile, final IProgressMonitor monitor) {
		super(pdfFile, monitor);
		final int count = getPageCount();
		double width = 0;
		for (int i = 0; i < count; i++) {
			width = Math.max(width, getPageSize(i).getX());
		}
		this.bounds = new Rectangle2D[count];
		double y = GAP;
		for (int i = 0; i < count; i++) {
			final Point2D size = getPageSize(i);
			this.bounds[i] = new Rectangle2D.Double(GAP + (width - size.getX()) / 2, y, size.getX(), size.getY());
			y += size.getY() + GAP;
		}
		this.documentSize = new Point2D.Double(width + 2 * GAP, y);
	}

	@Override
	public Rectangle2D getPageBounds(final int pageIndex) {
		return this.bounds[pageIndex];
	}

	@Override
	public Point2D getDocumentSize() {
		return this.documentSize;
	}
}
