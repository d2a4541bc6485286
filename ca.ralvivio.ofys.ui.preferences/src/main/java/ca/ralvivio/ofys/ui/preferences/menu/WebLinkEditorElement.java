/*
 * A leaf menu node that opens the web-link editor on a new XWebLinkContainer, with a localized
 * label and a fixed icon. It requires a non-null parent. Its identity comes from the parent's hash
 * code plus its own class name, so equals treats two instances as the same node when those derived
 * hashes match. Context-menu and key handling are empty.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.preferences.weblink.WebLinkEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * @see ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer
 * @see ca.ralvivio.ofys.ui.preferences.weblink.WebLinkEditor
 */
public class WebLinkEditorElement implements ITreeElements {
    private ITreeElements parent;
    /**
     * No code in this class assigns this field, so getChildren returns null.
     */
    private Object[] children;

    /**
     * Constructor
     * @param parent
     */
    public WebLinkEditorElement(ITreeElements parent) {
        // The check fails fast because hashCode dereferences parent. A null parent would otherwise
        // fail later, inside hashing or equality.
        if (parent == null)
            throw new NullPointerException("parent");
        this.parent = parent;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    public Object[] getChildren() {
        return children;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
     */
    public Object getParent() {
        return parent;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
     */
    public boolean hasChildren() {
        return false;
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    public String getText() {
        // Unlike PreferencesElements, the label is looked up on every call, so it follows whatever
        // Messages returns at that moment.
        return Messages.getString("LIENS_INTERNET");
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
     */
    public String getTooltipText() {
        return getText();
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    public Image getImage() {
        return ResourceGetter.getImage("images/Internet-Real-icon32.png");
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    public String getEditorClass() {
        // The class literal is used here, so the editor's name follows any rename of
        // WebLinkEditor.
        return WebLinkEditor.class.getName();
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
     */
    public IEditorInput getEditorInput() {
        // Every call wraps a new, empty container.
        return new EditorInput(new XWebLinkContainer());
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu(org.eclipse.swt.widgets.Control)
     */
    public void showContextMenu(Control tree) {
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash comes from the parent's hash code joined by a space to this class's name. For
        // example, a parent hash of 42 gives the string "42 " followed by the class name, and that
        // string's hashCode is returned. Two elements under parents with equal hash codes
        // therefore hash the same.
        return (new String(parent.hashCode() + " " + this.getClass().getName())).hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object toCompare) {
        // Only another WebLinkEditorElement can be equal to this one.
        boolean ret = false;
        if (toCompare instanceof WebLinkEditorElement) {
            // Equality is decided by hash codes alone. Two instances whose parents have equal hash
            // codes compare equal, even if the parents are different objects.
            if (toCompare.hashCode() == this.hashCode())
                ret = true;
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
     */
    public XImageDecorator getDecorators() {
        // This returns null, where PreferencesElements returns XImageDecorator.NULL_DECORATORS, so
        // callers must handle both.
        return null;
    }

    public int getChildrenNumberForPastille(){
	    // There are no children to count, so this is zero.
	    return 0;
    }
    
    
    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
     */
    public void doKeyListener(Control parent, KeyEvent ke) {
    }

}
