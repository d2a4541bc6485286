/*
 * A forms section that takes its font from ResourceGetter and, on refreshFont, updates its
 * children after its own font. Unlike the other controls here, its style field starts at 1 instead
 * of 0. The toolkit constructor adds the toolkit's background and title bar colours.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class FontAwareSection extends Section implements IRefreshFont
{
	private int	fontSizeIncrement	= 0;
	/**
	 * This 1 is what the constructor passes to ResourceGetter.getFont as the style, so a section's
	 * font differs from that of the controls here that start at 0.
	 */
	private int	fontStyle			= 1;

	public FontAwareSection(Composite parent, int style, FormToolkit toolkit) {
		this(parent, style);

		setBackground(toolkit.getColors().getBackground());

		Section section = this;
		FormColors colors = toolkit.getColors();
		// Title bar background and border colours are set only when the style asks for a full or
		// short title bar, while the toggle colour below is set in every case.
		if ((style & Section.TITLE_BAR) != 0 || (style & Section.SHORT_TITLE_BAR) != 0) {
			colors.initializeSectionToolBarColors();
			section.setTitleBarBackground(colors.getColor(IFormColors.TB_BG));
			section.setTitleBarBorderColor(colors.getColor(IFormColors.TB_BORDER));
		}

		section.setTitleBarForeground(colors.getColor(IFormColors.TB_TOGGLE));
	}

	public FontAwareSection(Composite parent, int style) {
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
}
