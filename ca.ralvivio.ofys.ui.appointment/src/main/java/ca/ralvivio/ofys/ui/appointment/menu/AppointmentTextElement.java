/*
 * Leaf node in the dossier tree that shows a fixed line of text with a fixed tooltip, beside the
 * appointment nodes. It uses the same icon as AppointmentElements, the viewer's default colours
 * and the normal font. It has no children, no editor, no context menu and no key handling, and
 * getDecorators returns null.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class AppointmentTextElement implements ITreeElements, IFontProvider, IColorProvider {

	private ITreeElements parent;
	private String text;
	private String tooltip;

	/**
	 * All three arguments are required; the first null one found is named in the
	 * NullPointerException, checked in the order parent, text, tooltip.
	 */
	public AppointmentTextElement(final ITreeElements parent, final String text, final String tooltip) {
		super();
		if (parent == null) {
		    throw new NullPointerException("parent");
        } else if (text == null) {
            throw new NullPointerException("text");
        } else if (tooltip == null) {
            throw new NullPointerException("tooltip");
        }
        this.parent = parent;
        this.text = text;
        this.tooltip = tooltip;
	}
    public Object[] getChildren() {
        return null;
    }

    public Object getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return false;
    }

    public String getText() {
        return text;
    }

    public String getTooltipText() {
        return tooltip;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/enc-icon32.png");
    }

    public String getEditorClass() {
        return null;
    }

    public IEditorInput getEditorInput() {
        return null;
    }

    public XImageDecorator getDecorators() {
        return null;
    }

    /**
     * Returning null for both colours leaves the viewer's default colours in place.
     */
    public Color getForeground(Object element) {
        return null;
    }

    public Color getBackground(Object element) {
        return null;
    }

    public Font getFont(Object element) {
        return ResourceGetter.getFontNormal();
    }

    public void doKeyListener(Control control, KeyEvent ke) {
    }

    public void showContextMenu(Control control) {
    }

    public int getChildrenNumberForPastille() {
        return 0;
    }
}
