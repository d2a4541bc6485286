/*
 * A link that takes its font from ResourceGetter. After a refresh it asks its parent for a
 * deferred layout, so its size follows the new font. A null toolkit is accepted and leaves the
 * default background unchanged.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FontAwareLink extends Link implements IRefreshFont
{
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareLink(Composite parent, String text, int style, FormToolkit toolkit) {
		this(parent, style);

		setText(text);

		if (toolkit != null) {
			setBackground(toolkit.getColors().getBackground());
		}
	}

	public FontAwareLink(Composite parent, int style) {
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

		// Only this link is passed to layout, so its siblings keep their current positions unless
		// the parent's layout moves them.
		getParent().layout(new Control[] { this }, SWT.DEFER);
	}

	protected void checkSubclass() {
	}
}
