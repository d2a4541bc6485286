/*
 * Builds the root node of the resource menu tree. Its three children are a sector node, a resource
 * search node and a tax node, built on the first getChildren call and kept in the children array.
 * The node opens no editor, shows no context menu and reacts to no keys; it only supplies its
 * label, tooltip and icon. Its identity comes from the parent's hash and the class name, so two
 * instances under the same parent count as equal.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Root tree node of the resource menu: sectors, resource search and taxes.
 */
public class ListRessourceElement implements ITreeElements {
    

    /**
     * Set once by the constructor and never null; both getParent and hashCode read it.
     */
    private ITreeElements parent;
    /**
     * Null until the first getChildren call; after that every call returns this same array, so the
     * tree always sees the same child instances.
     */
    private ITreeElements[] children;

    public ListRessourceElement(ITreeElements parent) {
        if (parent == null) throw new NullPointerException("parent");
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    public Object[] getChildren() {
        if (this.children == null) {
            ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
            
            // Each child gets this node as its parent, and the add order sets the display order:
            // sectors, search, then taxes.
            lstChilds.add(new SecteurElement(this));
            lstChilds.add(new SearchRessourceElement(this));
            lstChilds.add(new TaxeElement(this));
            
            // Sizing the array from the list before toArray fills it gives an ITreeElements array
            // of exactly three slots.
            this.children = new ITreeElements[lstChilds.size()];
            lstChilds.toArray(this.children);
        }
        return this.children;
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
     */
    public Object getParent() {
        return this.parent;
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
     */
    public boolean hasChildren() { 
        // Always true, even before getChildren runs, since the child list is never empty.
        return true; 
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    public String getText() {
        return Messages.getString("DATA_FACTURATION_RESSOURCE_MENU");
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
     */
    public String getTooltipText() {
        // The tooltip is the same localized label the node displays.
        return getText();
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    public Image getImage() {
        return ResourceGetter.getImage("images/attributes-display-icon16.png");
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    public String getEditorClass() {
        // With no editor class and no editor input, this node names no editor to open.
        return null;
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
     */
    public IEditorInput getEditorInput() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
     */
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    public void showContextMenu(Control control) {
    }

    @Override
    public int hashCode() {
        // Hashes a string such as "12345 ca.ralvivio.ofys.ui.ressource.menu.ListRessourceElement",
        // built from the parent hash and the class name. No per-instance state goes into it, so
        // instances sharing a parent get the same value.
        return new String(this.parent.hashCode() + " " + this.getClass().getName()).hashCode();
    }
    
    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Equality rests only on being a ListRessourceElement with the same hash code, which comes
        // down to having a parent with the same hash.
        if (toCompare instanceof ListRessourceElement && toCompare.hashCode() == this.hashCode()) ret = true;
        return ret;
    }

    public void doKeyListener(Control control, KeyEvent ke) { }

    public int getChildrenNumberForPastille() {
        // Reports zero whatever the number of children.
        return 0;
    }
    
    
    
}
