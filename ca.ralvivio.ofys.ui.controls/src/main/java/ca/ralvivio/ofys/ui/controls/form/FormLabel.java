/*
 * Wraps one toolkit Label in a FillLayout composite and forwards text, data, colors, visibility,
 * font and events to it. The toolkit field is set before createPartControl runs, since that method
 * builds the label with it. Text changes are guarded: a disposed label is skipped, and a failing
 * setText logs the error and leaves the label empty.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
@SuppressWarnings("deprecation")
public class FormLabel extends Composite {

	private FormToolkit toolkit;

	public FormLabel(final Composite parent, final String strText, final int style, final FormToolkit toolkit) {
		super(parent, SWT.NONE);
		// Must come before createPartControl, which reads the toolkit.
		this.toolkit = toolkit;
		createPartControl(this, strText, style);
	}

	/**
	 * Assigned in createPartControl; each call creates a new label in the given parent and
	 * replaces this reference.
	 */
	public Label myLabel;

	public void createPartControl(final Composite parent, final String strText, final int style) {
		parent.setLayout(new FillLayout());
		myLabel = toolkit.createLabel(parent, strText, style);
	}

	public String getText() {
		return myLabel.getText();
	}

	@Override
	public Object getData() {
		return myLabel.getData();
	}

	public void setData(final Object obj) {
		myLabel.setData(obj);
	}

	@Override
	public Object getData(final String key) {
		return myLabel.getData(key);
	}

	@Override
	public void setData(final String key, final Object obj) {
		myLabel.setData(key, obj);
	}

	public void setColorForeground(final Color color) {
		myLabel.setForeground(color);
	}

	public void setColorBackground(final Color color) {
		myLabel.setBackground(color);
	}

	public void setText(final String value) {
		// Skipped once the label is disposed, so late updates don't throw.
		if (!myLabel.isDisposed()) {
			try {
				myLabel.setText(value);
			} catch (final Exception e) {
				// Any failure, such as an exception from the label for a null value, is logged and
				// the label is blanked.
				Log.severe("Erreur", e);
				myLabel.setText("");
			}
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		myLabel.setVisible(visible);
	}

	@Override
	public boolean getVisible() {
		return myLabel.getVisible();
	}

	@Override
	public void notifyListeners(final int eventType, final Event event) {
		// Events sent to this composite go to the label's listeners.
		myLabel.notifyListeners(eventType, event);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
	 */
	@Override
	public void setForeground(final Color color) {
		// Set on both so the composite's area and the label show the same color.
		super.setForeground(color);
		myLabel.setForeground(color);
	}

	@Override
	public void setFont(final Font font) {
		// Set on both so the composite and the label report and use the same font.
		super.setFont(font);
		myLabel.setFont(font);
	}

}
