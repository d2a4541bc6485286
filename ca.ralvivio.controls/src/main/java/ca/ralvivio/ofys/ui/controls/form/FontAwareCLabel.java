/*
 * A CLabel with a white background that gets its font from ResourceGetter as a size increment and
 * a style. It remembers the pair so refreshFont can fetch the font again with the same settings.
 * The constructor applies increment 0 and SWT.NONE.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class FontAwareCLabel extends CLabel implements IRefreshFont {
	private int fontSizeIncrement = 0;
	private int fontStyle = SWT.NONE;

	public FontAwareCLabel(Composite parent, int style) {
		super(parent, style);
		setFont(fontSizeIncrement, fontStyle);
		setBackground(ResourceGetter.getColor(255, 255, 255));
	}

	public void setFont(int fontSizeIncrement, int fontStyle) {
		this.fontSizeIncrement = fontSizeIncrement;
		this.fontStyle = fontStyle;
		Font font = ResourceGetter.getFont(fontSizeIncrement, fontStyle);
		setFont(font);        
    }
	
	@Override
	public void refreshFont() {
		setFont(fontSizeIncrement, fontStyle);		
	}
	
	@Override
	protected void checkSubclass() {
	}
}
