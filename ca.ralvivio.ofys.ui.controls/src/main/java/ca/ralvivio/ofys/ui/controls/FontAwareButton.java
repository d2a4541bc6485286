/*
 * A button that gets its font from ResourceGetter by size increment and style. It keeps both
 * values so that refreshFont can request a font with the same settings again.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FontAwareButton extends Button implements IRefreshFont
{
	/**
	 * Starts at 0, so the constructor requests the font for increment 0 and style 0.
	 */
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareButton(Composite parent, int style) {
		super(parent, style);

		setFont(fontSizeIncrement, fontStyle);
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

	// SWT forbids subclassing this widget unless the check is disabled
	protected void checkSubclass() {
	}
}
