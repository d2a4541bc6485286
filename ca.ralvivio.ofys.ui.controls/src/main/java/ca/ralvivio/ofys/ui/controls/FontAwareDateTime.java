/*
 * A date/time widget that gets its font from ResourceGetter by size increment and style. It keeps
 * both values so that refreshFont can repeat the request.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class FontAwareDateTime extends DateTime implements IRefreshFont
{
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareDateTime(Composite parent, int style) {
		super(parent, style);

		// The fields start at 0, so the initial font is the one for increment 0 and style 0.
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

	protected void checkSubclass() {
	}
}
