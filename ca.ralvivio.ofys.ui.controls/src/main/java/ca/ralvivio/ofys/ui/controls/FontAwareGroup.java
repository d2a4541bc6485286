/*
 * A group that takes its font from ResourceGetter and, on refreshFont, updates its children
 * through FontAwareComposite.refreshFont after its own font. All its constructors chain to the one
 * that sets the font, and the toolkit forms then let the FormToolkit adapt the group. It also
 * exposes itself as an IControl.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FontAwareGroup extends Group implements IRefreshFont, IControl
{
	private int	fontSizeIncrement	= 0;
	private int	fontStyle			= 0;

	public FontAwareGroup(Composite parent, FormToolkit toolkit) {
		this(parent, SWT.NONE, toolkit);
	}

	public FontAwareGroup(Composite parent, int style, FormToolkit toolkit) {
		this(parent, style);

		// The toolkit is used without a null check, so it must not be null. Adapting happens after
		// the chained constructor has set the font.
		toolkit.adapt(this);
	}

	public FontAwareGroup(Composite parent, int style) {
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

		FontAwareComposite.refreshFont(getChildren());
	}

	protected void checkSubclass() {
	}

	@Override
	public Control getControl() {
		return this;
	}
}
