/*
 * Wraps one SWT Text in a FillLayout composite with toolkit-painted borders and forwards the usual
 * text, selection, listener, data and state calls to it. Three listeners shape editing. Gaining
 * focus selects all text, Tab-next is allowed to traverse out, and a modify listener trims the
 * text to the current limit. Listeners added through this class go on the inner field, so callers
 * see its events rather than the composite's.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
@SuppressWarnings("deprecation")
public class FormText extends Composite {

	public FormText(final Composite parent, final FormToolkit toolkit) {
		this(parent, toolkit, SWT.NONE);
	}

	public FormText(final Composite parent, final FormToolkit toolkit, final int style) {
		super(parent, SWT.NONE);

		final FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 1;
		setLayout(layout);
		myText = new Text(this, style);
		toolkit.adapt(this);
		// The painted border is drawn on this adapted composite, and the layout margins leave room
		// around the field for it.
		toolkit.paintBordersFor(this);
		myText.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
				// Entering the field selects its content, so typing replaces the old value.
				myText.selectAll();
			}
		});
		myText.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(final TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					// Forcing doit lets Tab move focus on to the next control.
					e.doit = true;
				}
			}
		});

		myText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				// When the limit isn't -1, longer text is cut to its first limit characters: with
				// a limit of 5, "abcdefg" becomes "abcde". The setText inside fires this listener
				// again, but the shorter text then fits, so the recursion stops.
				final int textLimit = ((Text) e.widget).getTextLimit();

				if (textLimit != -1) {
					if (((Text) e.widget).getText().length() > textLimit) {
						((Text) e.widget).setText(((Text) e.widget).getText().substring(0, textLimit));
					}
				}
			}
		});
	}

	/**
	 * Public field, created in the constructor before any listener is attached; callers may reach
	 * it directly.
	 */
	public Text myText;

	@Override
	public void addFocusListener(final FocusListener focusListener) {
		myText.addFocusListener(focusListener);
	}

	@Override
	public void addKeyListener(final KeyListener kl) {
		myText.addKeyListener(kl);
	}

	public void addModifyListener(final ModifyListener ml) {
		myText.addModifyListener(ml);
	}

	public void addVerifyListener(final VerifyListener vl) {
		myText.addVerifyListener(vl);
	}

	public int getCaretPosition() {
		return myText.getCaretPosition();
	}

	@Override
	public Object getData() {
		return myText.getData();
	}

	@Override
	public Object getData(final String key) {
		return myText.getData(key);
	}

	public boolean getEditable() {
		return myText.getEditable();
	}

	public Point getSelection() {
		return myText.getSelection();
	}

	public String getText() {
		return myText.getText();
	}

	@Override
	public boolean getVisible() {
		return myText.getVisible();
	}

	@Override
	public void notifyListeners(final int eventType, final Event event) {
		// Events sent here go to the inner field's listeners.
		myText.notifyListeners(eventType, event);
	}

	public void setBackgroundColor(final Color colorBackground) {
		myText.setBackground(colorBackground);
	}

	public void setData(final Object obj) {
		myText.setData(obj);
	}

	@Override
	public void setData(final String key, final Object obj) {
		myText.setData(key, obj);
	}

	public void setEditable(final boolean b) {
		myText.setEditable(b);
	}

	/**
	 * Enables or disables both this composite and the inner text field.
	 *
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean value) {
		super.setEnabled(value);
		myText.setEnabled(value);
	}

	@Override
	public boolean setFocus() {
		return myText.setFocus();
	}

	@Override
	public void setFont(final Font font) {
		// Only the inner field gets the font; the composite's own font is unchanged.
		myText.setFont(font);
	}

	public void setSelection(final int start, final int end) {
		myText.setSelection(start, end);
	}

	public void setText(final String value) {
		myText.setText(value);
	}

	public void setTextLimit(final int limit) {
		myText.setTextLimit(limit);
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Both are set, but getVisible reads only the inner field.
		myText.setVisible(visible);
	}
}
