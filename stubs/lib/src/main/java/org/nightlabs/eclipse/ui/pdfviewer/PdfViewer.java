/* Stand-in for the outside library org.nightlabs.eclipse.ui.pdfviewer (not on Maven Central): only what this program calls. */
package org.nightlabs.eclipse.ui.pdfviewer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Shows the pages of a PdfDocument as SWT images in a scrolled area, scaled to the width of the
 * area. Pages are drawn when they come into sight and kept until the scale changes.
 */
public class PdfViewer {

	private static final Logger logger = Logger.getLogger(PdfViewer.class.getName());

	private PdfDocument pdfDocument;
	private ScrolledComposite scrolled;
	private Canvas canvas;
	private float scale = 1f;
	private final Map<Integer, Image> pageImages = new HashMap<Integer, Image>();

	public void setPdfDocument(final PdfDocument pdfDocument) {
		this.pdfDocument = pdfDocument;
		disposeImages();
		if (this.canvas != null && !this.canvas.isDisposed()) {
			fitWidth();
		}
	}

	public Control createControl(final Composite parent, final int style) {
		this.scrolled = new ScrolledComposite(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		this.canvas = new Canvas(this.scrolled, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		this.scrolled.setContent(this.canvas);
		this.scrolled.getVerticalBar().setIncrement(20);
		this.scrolled.getHorizontalBar().setIncrement(20);
		this.canvas.addListener(SWT.Paint, this::paint);
		this.scrolled.addListener(SWT.Resize, e -> fitWidth());
		this.scrolled.addListener(SWT.Dispose, e -> {
			disposeImages();
			if (this.pdfDocument != null) {
				this.pdfDocument.close();
			}
		});
		fitWidth();
		return this.scrolled;
	}

	private void fitWidth() {
		final Rectangle area = this.scrolled.getClientArea();
		float newScale = 1f;
		int width = 0;
		int height = 0;
		if (this.pdfDocument != null) {
			final Point2D size = this.pdfDocument.getDocumentSize();
			if (area.width > 0 && size.getX() > 0) {
				newScale = (float) (area.width / size.getX());
			}
			width = (int) Math.ceil(size.getX() * newScale);
			height = (int) Math.ceil(size.getY() * newScale);
		}
		if (Math.abs(newScale - this.scale) > 0.001f) {
			disposeImages();
		}
		this.scale = newScale;
		this.canvas.setSize(Math.max(width, 1), Math.max(height, 1));
		this.canvas.redraw();
	}

	private void paint(final Event e) {
		final GC gc = e.gc;
		gc.setBackground(e.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(e.x, e.y, e.width, e.height);
		if (this.pdfDocument == null) {
			return;
		}
		final Rectangle dirty = new Rectangle(e.x, e.y, e.width, e.height);
		for (int i = 0; i < this.pdfDocument.getPageCount(); i++) {
			final Rectangle2D bounds = this.pdfDocument.getPageBounds(i);
			final Rectangle page = new Rectangle((int) Math.round(bounds.getX() * this.scale),
					(int) Math.round(bounds.getY() * this.scale), (int) Math.round(bounds.getWidth() * this.scale),
					(int) Math.round(bounds.getHeight() * this.scale));
			if (!page.intersects(dirty)) {
				continue;
			}
			final Image image = pageImage(i, e);
			if (image != null) {
				final Rectangle size = image.getBounds();
				gc.drawImage(image, 0, 0, size.width, size.height, page.x, page.y, page.width, page.height);
			} else {
				gc.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
				gc.fillRectangle(page);
			}
			gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRectangle(page.x - 1, page.y - 1, page.width + 1, page.height + 1);
		}
	}

	private Image pageImage(final int pageIndex, final Event e) {
		Image image = this.pageImages.get(pageIndex);
		if (image == null) {
			try {
				final BufferedImage rendered = this.pdfDocument.renderPage(pageIndex, this.scale);
				image = new Image(e.display, toImageData(rendered));
				this.pageImages.put(pageIndex, image);
			} catch (final Exception ex) {
				logger.log(Level.WARNING, "Page " + (pageIndex + 1) + " cannot be drawn", ex);
				return null;
			}
		}
		return image;
	}

	private static ImageData toImageData(final BufferedImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		final int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			image.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++) {
				row[x] &= 0xFFFFFF;
			}
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}

	private void disposeImages() {
		for (final Image image : this.pageImages.values()) {
			image.dispose();
		}
		this.pageImages.clear();
	}
}
