/*
 * Provides the sectors leaf of the resource menu, which has no children. A double click opens the
 * sector editor through SecteurEditorFactory when a session is active. Its label, tooltip and icon
 * come from the message bundle and the image resources. It reports no editor class or input and
 * opens its editor from doDoubleClick instead. Its hash and equality mix in Object's own hash, so
 * two separate instances normally compare unequal even under the same parent.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.SecteurEditorFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SecteurElement implements ITreeElements2 {
    /**
     * Records failures from opening the sector editor.
     */
    private static final Logger logger = Logger.getLogger(SecteurElement.class.getName());

    /**
     * Required to be non-null at construction; getParent and hashCode use it.
     */
    private ITreeElements parent;

    public SecteurElement(ITreeElements parent) {
        if (parent == null) throw new NullPointerException("parent");
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    public Object[] getChildren() {
        // Null rather than an empty array, which matches hasChildren returning false.
        return null;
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
        return false; 
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    public String getText() {
        return Messages.getString("SECTEURS");
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
     */
    public String getTooltipText() {
        return getText();
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    public Image getImage() {
        return ResourceGetter.getImage("images/location.png");
    }
    
    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    public String getEditorClass() {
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

    /**
     * Joins the parent hash, Object's own hash of this instance and the class name into one
     * string, for example "12345 678 ca.ralvivio.ofys.ui.ressource.menu.SecteurElement", then
     * hashes that string.
     */
    @Override
    public int hashCode() {
        return new String(this.parent.hashCode() + " " + super.hashCode() + " " + this.getClass().getName()).hashCode();
    }
    
    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Because the instance's own hash is part of hashCode, an instance equals itself, but
        // another SecteurElement with the same parent generally does not.
        if (toCompare instanceof SecteurElement && toCompare.hashCode() == this.hashCode()) ret = true;
        return ret;
    }

    public void doKeyListener(Control control, KeyEvent ke) { }

    public void doDoubleClick() {
        try {
            // Without a session, the double click does nothing.
            if (Application.get().getGlobalInstances().getSession() != null)
                SecteurEditorFactory.openSecteurs();
        }
        catch (ErrorWhileSearchingException e) {
            // A search error raised while opening is logged at SEVERE with an empty message and is
            // not passed on to the caller.
            logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * Selecting the node does nothing; only a double click acts.
     */
    public void doSelect() { }

    public int getChildrenNumberForPastille() {
        // Reports zero, in line with the node having no children.
        return 0;
    }
}
