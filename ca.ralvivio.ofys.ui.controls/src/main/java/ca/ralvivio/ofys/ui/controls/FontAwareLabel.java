/*
 * A label that stores its font as a size increment and style, so that refreshFont can request the
 * same font from ResourceGetter again. It also exposes itself as an IControl. The text-and-toolkit
 * constructors set the font, then the text, then the toolkit background if a toolkit is given.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FontAwareLabel extends Label implements IRefreshFont, IControl
{
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareLabel(Composite parent, int style) {
		super(parent, style);

		setFont(fontSizeIncrement, fontStyle);
	}

	public FontAwareLabel(Composite parent, String text, int style, FormToolkit toolkit) {
		// Takes the same arguments with text and style swapped, and forwards them unchanged.
		this(parent, style, text, toolkit);
	}

	public FontAwareLabel(Composite parent, int style, String text, FormToolkit toolkit) {
		super(parent, style);

		setFont(fontSizeIncrement, fontStyle);
		// Null text becomes an empty string, because an SWT label's setText rejects null.
		setText(text == null ? "" : text);

		if (toolkit != null) {
			setBackground(toolkit.getColors().getBackground());
		}
	}

	public void setFont(int fontSizeIncrement, int fontStyle) {
		this.fontSizeIncrement = fontSizeIncrement;
		this.fontStyle = fontStyle;

		setFont(ResourceGetter.getFont(fontSizeIncrement, fontStyle));
	}

	@Override
	public void refreshFont() {
		setFont(fontSizeIncrement, fontStyle);
	}

	protected void checkSubclass() {
	}

	@Override
	public Control getControl() {
		return this;
	}
}
