/*
 * A forms Hyperlink that takes its font from ResourceGetter. When refreshed, it asks its parent to
 * lay it out again so that its size follows the new font. The toolkit constructor also sets the
 * text and the toolkit background, and adds the link to the toolkit's hyperlink group.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class FontAwareHyperlink extends Hyperlink implements IRefreshFont
{
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareHyperlink(Composite parent, String text, int style, FormToolkit toolkit) {
		this(parent, style);

		setText(text);
		setBackground(toolkit.getColors().getBackground());
		toolkit.getHyperlinkGroup().add(this);
	}

	public FontAwareHyperlink(Composite parent, int style) {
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

		// With SWT.DEFER the parent's layout is deferred rather than run inside this call, and
		// only this control is laid out.
		getParent().layout(new Control[] { this }, SWT.DEFER);
	}

	protected void checkSubclass() {
	}
}
