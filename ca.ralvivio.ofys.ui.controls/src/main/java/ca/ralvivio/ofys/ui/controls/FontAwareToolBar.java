package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Tool bar whose font is always taken from ResourceGetter by size increment and style; both are
 * kept for refreshFont.
 */
public class FontAwareToolBar extends ToolBar implements IRefreshFont {

	/** L'increment de taille de la font. */
	private int fontSizeIncrement = 0;

	/** La valeur du style de la font. */
	private int fontStyle = SWT.NORMAL;

	/**
	 * Instanciation d'un nouveau font aware tool bar.
	 *
	 * @param parent le parent
	 * @param style le style
	 */
	public FontAwareToolBar(Composite parent, int style) {
		super(parent, style);
		// Starts with increment 0 and SWT.NORMAL, the shared default font.
		setFont(this.fontSizeIncrement, this.fontStyle);
	}
	/**
	 * Definir la font.
	 *
	 * @param fontSizeIncrement l'increment de taille
	 * @param fontStyle le style
	 */
	public void setFont(int fontSizeIncrement, int fontStyle) {
		this.fontSizeIncrement = fontSizeIncrement;
		this.fontStyle = fontStyle;
		setFont(ResourceGetter.getFont(fontSizeIncrement, fontStyle));
	}
	/**
	 * Refresh font.
	 */
	@Override
	public void refreshFont() {
		setFont(this.fontSizeIncrement, this.fontStyle);
	}

	/**
	 * Empty override lets SWT accept this subclass; the inherited check throws for subclasses of
	 * its widgets.
	 */
	@Override
	protected void checkSubclass() {
	}

}
