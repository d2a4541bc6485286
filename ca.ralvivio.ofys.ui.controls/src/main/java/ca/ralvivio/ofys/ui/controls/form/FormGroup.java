/*
 * Draws a titled frame around its content by painting a rectangle and the title text itself,
 * inside a FillLayout with a 10-pixel margin on each side. Every instance adds itself to a static
 * thread-safe list on creation and removes itself on dispose, so the list holds only live groups.
 * setText stores the title and redraws, so the paint listener picks up the new title.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.IControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormGroup extends FontAwareComposite implements IControl {

	private FormToolkit toolkit;

	private String text;

	public FormGroup(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style);
		this.toolkit = toolkit;
		createControls(this);
	}

	public FormGroup(final Composite parent, final FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		createControls(this);
	}

	/**
	 * Live groups, repainted by RedrawListener on Tab traversal.
	 */
	private static final List<FormGroup> listGroups = new CopyOnWriteArrayList<FormGroup>();

	public static List<FormGroup> getListGroups() {
		return listGroups;
	}

	private void createControls(final Composite parent) {
		// Registration and removal are paired here, so both constructors keep the list in step
		// with live widgets.
		listGroups.add(this);
		addDisposeListener(e -> listGroups.remove(this));
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		parent.setLayout(layout);
		// The toolkit may be null; the group then gets no form styling.
		if (toolkit != null) {
			toolkit.adapt(this);
		}
		parent.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {
				// Draw the group frame, with the title over its top edge
				e.gc.drawRectangle(new Rectangle(2, 7, parent.getSize().x - 4, parent.getSize().y - 10));
				if (getText() != null && getText().length() > 0) {
					e.gc.setFont(getFont());
					// drawText fills the text background, so the title and its padding spaces
					// cover the frame line at y 7 behind them, starting 15 pixels from the left.
					e.gc.drawText(" " + getText() + "  ", 15, 0);
				}
			}
		});
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		final Point size = super.computeSize(wHint, hHint, changed);
		// Adds 20 pixels to each dimension: a 100x50 size from the layout becomes 120x70.
		size.x = size.x + 20;
		size.y = size.y + 20;
		return size;
	}

	@Override
	public Rectangle computeTrim(final int x, final int y, final int width, final int height) {
		return super.computeTrim(x, y, width, height);
	}

	@Override
	public Rectangle getClientArea() {
		return super.getClientArea();
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(final String text) {
		this.text = text;
		redraw();
	}

	@Override
	public Control getControl() {
		return this;
	}
}
