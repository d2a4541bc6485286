/*
 * A Button that swaps its icon on selection: selecting it shows the noenter image and deselecting
 * it shows the enter image, followed by a redraw.
 */
package ca.ralvivio.controls;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MyEnterButton extends Button {
	/**
	 * Both images are loaded once, at class initialization, on the default display, and every
	 * instance shares them.
	 */
	public static final Image enterImg = IconGetter.getIcon(Display.getDefault(), "enter.gif");
	public static final Image noEnterImg = IconGetter.getIcon(Display.getDefault(), "noenter.gif");
	
	/**
	 * The empty checkSubclass override below lets SWT accept this Button subclass.
	 */
	public MyEnterButton(Composite parent, int style) {
		super(parent, style);
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
		// ne fait rien
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Button#setSelection(boolean)
	 */
	@Override
	public void setSelection(boolean selected) {
		super.setSelection(selected);
		if (selected) {
			this.setImage(noEnterImg);
		} else {
			this.setImage(enterImg);
		}
		this.redraw();
	}
	
}
