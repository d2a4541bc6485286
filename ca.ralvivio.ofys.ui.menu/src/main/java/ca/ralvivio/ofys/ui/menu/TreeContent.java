/*
 * Adapts tree-node objects to a JFace tree viewer, acting as both its content provider and its
 * label provider. Every structural and label query casts the element to ITreeElements and
 * delegates to it, so the viewer's input and all nodes must implement that interface. Font and
 * colors come from the node only when it also implements IFontProvider or IColorProvider. The
 * provider holds no state of its own.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class TreeContent extends ColumnLabelProvider implements ITreeContentProvider {

    /**
     * The node's own font wins; a node that is not an IFontProvider, or returns null, gets the
     * inherited default font.
     */
    @Override
    public Font getFont(final Object element) {
        Font f = null;
        if (element instanceof IFontProvider) {
            f = ((IFontProvider) element).getFont(element);
        }
        if (f == null) {
            return super.getFont(element);
        }
        return f;
    }

    /**
     * A null result leaves the viewer's default color in place, which is what every node gets
     * unless it implements IColorProvider.
     */
    @Override
    public Color getBackground(final Object element) {
        Color c = null;
        if (element instanceof IColorProvider) {
            c = ((IColorProvider) element).getBackground(element);
        }
        return c;
    }

    @Override
    public Color getForeground(final Object element) {
        Color c = null;
        if (element instanceof IColorProvider) {
            c = ((IColorProvider) element).getForeground(element);
        }
        return c;
    }

    /**
     * The roots are the input's children, so the input object itself never appears as a row.
     */
    public Object[] getElements(Object obj) {
        return ((ITreeElements) obj).getChildren();
    }

    public Object[] getChildren(Object obj) {
        return ((ITreeElements) obj).getChildren();
    }

    public Object getParent(Object obj) {
        return ((ITreeElements) obj).getParent();
    }

    public boolean hasChildren(Object obj) {
        return ((ITreeElements) obj).hasChildren();
    }

    public void inputChanged(Viewer viewer, Object oldObj, Object newObj) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Nodes without their own icon get the shared dot image, so every row shows an image.
     */
    public Image getImage(Object obj) {
        Image img = ((ITreeElements) obj).getImage();
        if (img == null) {
            img = ResourceGetter.getImage("images/dot.gif");
        }
        return img;
    }

    public String getText(Object obj) {
        return ((ITreeElements) obj).getText();
    }

    public String getToolTipText(Object obj) {
        return ((ITreeElements) obj).getTooltipText();
    }

    /**
     * Tooltips appear 5 pixels right of and below the cursor.
     */
    @Override
    public Point getToolTipShift(Object object) {
        return new Point(5, 5);
    }

    @Override
    public int getToolTipDisplayDelayTime(Object object) {
        return 200;
    }

    @Override
    public int getToolTipTimeDisplayed(Object object) {
        return 60000;
    }

    /**
     * Returning false means no property change ever forces a row to be relabeled through this
     * check.
     */
    @Override
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }
}
