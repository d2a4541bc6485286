/*
 * A shell whose refreshFont leaves its own font alone and only walks its children through
 * FontAwareComposite.refreshFont. All its constructors pass straight to Shell.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FontAwareShell extends Shell implements IRefreshFont
{
	public FontAwareShell(Display display, int style) {
		super(display, style);
	}

	public FontAwareShell() {
		super();
	}

	public FontAwareShell(Display display) {
		super(display);
	}

	public FontAwareShell(int style) {
		super(style);
	}

	public FontAwareShell(Shell parent, int style) {
		super(parent, style);
	}

	public FontAwareShell(Shell parent) {
		super(parent);
	}

	@Override
	public void refreshFont() {
		FontAwareComposite.refreshFont(getChildren());
	}

	protected void checkSubclass() {
	}
}
