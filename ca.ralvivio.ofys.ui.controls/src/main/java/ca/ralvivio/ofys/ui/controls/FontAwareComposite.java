/*
 * A composite that sets its own font from ResourceGetter and, on refreshFont, pushes fonts down to
 * its children. The static refreshFont methods walk a control tree and are shared by other
 * containers here. A StyledText reads its settings from widget data, an IRefreshFont control
 * refreshes itself, trees and tables get the normal font, and other composites are searched
 * recursively.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class FontAwareComposite extends Composite implements IRefreshFont {
	private int fontSizeIncrement = 0;
	private int fontStyle = 0;

	public FontAwareComposite(Composite parent, int style) {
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
		Control[] children = this.getChildren();

		setFont(fontSizeIncrement, fontStyle);

		refreshFont(children);
	}

	public static void refreshFont(Control[] children) {
		for (Control c : children) {
			refreshFont(c);
		}
	}

	public static void refreshFont(Control c) {
		if (c instanceof StyledText) {
			// The widget data keys fontSizeIncrement and fontStyle fall back to 0 when absent, so
			// a StyledText without them gets the increment 0, style 0 font.
			Integer fontSizeIncrement = (Integer) c.getData("fontSizeIncrement");
			fontSizeIncrement = fontSizeIncrement == null ? 0 : fontSizeIncrement;
			Integer fontStyle = (Integer) c.getData("fontStyle");
			fontStyle = fontStyle == null ? 0 : fontStyle;

			c.setFont(ResourceGetter.getFont(fontSizeIncrement, fontStyle));
		} else if (c instanceof IRefreshFont) {
			((IRefreshFont) c).refreshFont();
		} else if (c instanceof Tree) {
			c.setFont(ResourceGetter.getFontNormal());
		} else if (c instanceof Table) {
			c.setFont(ResourceGetter.getFontNormal());
		} else if (c instanceof Composite) {
			refreshFont(((Composite) c).getChildren());
		}
	}

}
