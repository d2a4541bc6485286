/*
 * A single leaf node in a tree-based menu that opens the preferences editor. It has no children,
 * shows a localized label with a fixed icon, and names its editor class as a string. Each request
 * for editor input wraps a new preferences container. Context-menu and key handling are no-ops.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class PreferencesElements implements ITreeElements {

    /**
     * The label is resolved once, when the class loads, so changing the locale later does not
     * change this node's text.
     */
    private static final String PREFERENCES =
        Messages.getString("PREFERENCES"); //$NON-NLS-1$

    /**
     * This field is set by the constructor and setParent. Neither one rejects null.
     */
    private ITreeElements parent;

    public PreferencesElements(ITreeElements parent) {
        this.parent = parent;
    }
    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    public Object[] getChildren() {
        // The node is always a leaf, so this returns null rather than an empty array, in line with
        // hasChildren returning false.
        return null;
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
        return PREFERENCES;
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

	return ResourceGetter.getImage("images/Heart-icon16.png"); //$NON-NLS-1$
    }
    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    public String getEditorClass() {
        // The editor is named by its fully qualified class name as a literal string, so renaming
        // or moving that class will not show up as a compile error here.
        return "ca.ralvivio.ofys.ui.preferences.PreferencesMultiEditor"; //$NON-NLS-1$
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
     */
    public IEditorInput getEditorInput() {

    // Every call builds a fresh XPreferencesContainer, so two calls never share one data object
    // through this method.
    return new EditorInput(new XPreferencesContainer());
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#setParent(ca.ralvivio.ofys.ui.controls.ITreeElements)
     */
    public void setParent(ITreeElements parent) {
        this.parent = parent;
    }

    public int getChildrenNumberForPastille(){
	    // A leaf has no children to count, so this is zero.
	    return 0;
    }
    
    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu(org.eclipse.swt.widgets.Control)
     */
    public void showContextMenu(Control tree) {
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
     */
    public void doKeyListener(Control parent, KeyEvent ke) {
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getLastChildren()
     */
    public Object[] getLastChildren() {
        return null;
    }

    /* (non-Javadoc)
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
     */
    public XImageDecorator getDecorators() {
	// This returns the shared NULL_DECORATORS constant rather than null.
	return XImageDecorator.NULL_DECORATORS;
    }

}
