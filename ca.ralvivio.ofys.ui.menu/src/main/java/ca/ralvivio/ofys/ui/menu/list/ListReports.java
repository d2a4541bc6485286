/*
 * Tree node for the reports list, whose children are whatever getChildrenByExtension supplies at
 * each expansion. Each call to getChildren rebuilds the array and keeps it so getLastChildren can
 * return it without recomputing. Equality and hashing depend only on the parent's hash and this
 * class's name.
 */
package ca.ralvivio.ofys.ui.menu.list;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListReports extends AbstractTreeElement {

    /**
     * Holds the array from the most recent getChildren call and stays null until the first call.
     */
    private Object[] lastChildren;

    /**
     * Instantiates a new list reports.
     *
     * @param parent the parent
     */
    public ListReports(final ITreeElements parent) {
        super(parent);
    }

    /**
     * The list is copied into a typed ITreeElements array, which is both returned and cached.
     */
    @Override
    public Object[] getChildren() {
        final ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
        lstChilds.addAll(getChildrenByExtension());
        final ITreeElements[] child = new ITreeElements[lstChilds.size()];
        for (int i = 0; i < child.length; i++) {
            child[i] = lstChilds.get(i);
        }
        lastChildren = child;
        return child;
    }

    public Object[] getLastChildren() {
        return lastChildren;
    }

    /**
     * Always true, so the node shows an expander before any child has been computed.
     */
    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public String getText() {
        return Messages.getString("RAPPORTS");
    }

    @Override
    public Image getImage() {
        return (ResourceGetter.getImage("images/reportlist.gif"));
    }

    @Override
    public String getEditorClass() {
        return null;
    }

    @Override
    public IEditorInput getEditorInput() {
        return null;
    }

    @Override
    public void showContextMenu(final Control control) {

    }

    /**
     * Combines the parent's hash and the class name, e.g. "42 ca.ralvivio...ListReports", so
     * instances under the same parent hash equally.
     */
    @Override
    public int hashCode() {
        return new String(getParent().hashCode() + " " + getClass().getName()).hashCode();
    }

    /**
     * Two ListReports count as equal exactly when their hash codes match.
     */
    @Override
    public boolean equals(final Object toCompare) {
        boolean ret = false;
        if (toCompare instanceof ListReports) {
            if (toCompare.hashCode() == hashCode()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void doKeyListener(final Control control, final KeyEvent ke) {

    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

}
