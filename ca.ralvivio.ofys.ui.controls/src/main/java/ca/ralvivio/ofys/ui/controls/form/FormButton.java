/*
 * Wraps one toolkit-made Button in a zero-margin FillLayout composite so the button fills this
 * control, and forwards text, selection, data, visibility, tooltip, listener and event calls to
 * it. A class-wide standard button width starts at 130 on Mac and 100 elsewhere. Each setFont call
 * on any instance replaces that width with 100 scaled by the font height, so it is state shared by
 * every instance. The last image given to setImage is held so the dispose listener can release it
 * through ResourceGetter when this composite is disposed.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
@SuppressWarnings("deprecation")
public final class FormButton extends Composite {

	private static final double STANDARD_BUTTON_WIDTH_INITIAL = 100;
	/**
	 * Not final, because setFont overwrites it for all instances. For example, a font height of 12
	 * off Mac gives a ratio of (12-9)/9+1 = 1.333 and a width of 133. A height of 10 on Mac gives
	 * a ratio of 1 and a width of 100, not 130.
	 */
	private static int STANDARD_BUTTON_WIDTH;
	static {
		if (LibPlugin.ON_MAC) {
			STANDARD_BUTTON_WIDTH = 130;
		} else {
			STANDARD_BUTTON_WIDTH = 100;
		}
	}

	/**
	 * Shared by all buttons; it holds the font last passed to setFont on any instance.
	 */
	private static Font font;

	public static int getStandardButtonWidth() {
		return STANDARD_BUTTON_WIDTH;
	}

	private final Button myButton;

	public FormButton(final Composite parent, final String strText, final int style, final FormToolkit toolkit) {
		super(parent, SWT.NONE);
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		this.setLayout(layout);
		if (LibPlugin.ON_MAC) {
			// Mac gets a one-space initial label; other platforms get an empty one.
			myButton = toolkit.createButton(this, " ", style);
		} else {
			myButton = toolkit.createButton(this, "", style);
		}
		toolkit.adapt(this);
		// Null, empty or blank text leaves the initial label in place.
		if ((strText != null) && (strText.trim().length() > 0)) {
			myButton.setText(strText);
		}
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if (imageIcon != null && !imageIcon.isDisposed()) {
					ResourceGetter.dispose(imageIcon);
				}
			}
		});
	}

	/**
	 * @return the myButton
	 */
	public Button getMyButton() {
		return myButton;
	}

	private Image imageIcon;

	public void setImage(final Image image) {
		if (imageIcon != null && imageIcon.isDisposed()) {
			ResourceGetter.dispose(imageIcon);
		}
		imageIcon = image;
		myButton.setImage(image);
	}

	public void addSelectionListener(final SelectionListener sl) {
		myButton.addSelectionListener(sl);
	}

	public void setText(final String strText) {
		myButton.setText(strText);
	}

	public void setSelection(final boolean val) {
		myButton.setSelection(val);
	}

	public boolean getSelection() {
		// Returns false instead of querying a button that is already disposed.
		if (myButton.isDisposed()) {
			return false;
		} else {
			return myButton.getSelection();
		}
	}

	public String getText() {
		return myButton.getText();
	}

	@Override
	public void setEnabled(final boolean val) {
		myButton.setEnabled(val);
		// Both are set so the wrapper and the inner button agree on their enabled state.
		super.setEnabled(val);
	}

	@Override
	public Object getData() {
		return myButton.getData();
	}

	public void setData(final Object obj) {
		myButton.setData(obj);
	}

	@Override
	public Object getData(final String key) {
		return myButton.getData(key);
	}

	@Override
	public void setData(final String key, final Object obj) {
		myButton.setData(key, obj);
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		myButton.setVisible(visible);
	}

	@Override
	public boolean getVisible() {
		return myButton.getVisible();
	}

	@Override
	public void notifyListeners(final int eventType, final Event event) {
		// Events sent to this composite are delivered to the button's listeners instead.
		myButton.notifyListeners(eventType, event);
	}

	@Override
	public void setFont(final Font font) {
		FormButton.font = font;
		double size;
		double standardSize;
		FontData[] fd = font.getFontData();
		size = fd[0].getHeight();
		standardSize = LibPlugin.ON_MAC ? 10 : 9;
		// Scale the standard button width relative to the platform's default font size
		double ratio = (size - standardSize) / standardSize + 1;
		STANDARD_BUTTON_WIDTH = (int) ((STANDARD_BUTTON_WIDTH_INITIAL * ratio));

		// For check and radio styles the button keeps its own font; only the shared width and font
		// change.
		if (myButton.getStyle() == SWT.CHECK || myButton.getStyle() == SWT.RADIO) {

		} else {
			myButton.setFont(FormButton.font);
		}
	}

	@Override
	public void setToolTipText(final String text) {
		myButton.setToolTipText(text);
	}

	public void setBackgroundColor(final Color backgroundColor) {

	}

	public void setBackgroundEnabledColor(final Color backgroundEnabledColor) {

	}

	public void setForegroundColor(final Color foregroundColor) {

	}

	public void setForegroundEnabledColor(final Color foregroundEnabledColor) {

	}

	public Color getBackgroundColor() {
		return null;
	}

}
