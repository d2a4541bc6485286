/*
 * Placeholder tree node labeled with the localized loading message. It shown while an asynchronous
 * parent is still fetching its real children. It has no children, image, editor or context
 * actions. It supplies its own normal font through IFontProvider, which TreeContent checks before
 * falling back to the default.
 */
package ca.ralvivio.ofys.ui.menu.treeelements;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class LoadingElement implements ITreeElements, IFontProvider{

    private final ITreeElements parent;
    /**
     * Public count returned by getChildrenNumberForPastille; it stays -1 unless code assigns it.
     */
    public int childrenNumber = -1;

    public LoadingElement(final ITreeElements parent) {
        this.parent = parent;
    }

    @Override
    public Object[] getChildren() {
        return null;
    }

    public Object[] getLastChildren() {
        return null;
    }

    @Override
    public Object getParent() {
        return parent;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getText() {
        return Messages.getString("CHARGEMENT");
    }

    @Override
    public String getTooltipText() {
        return getText();
    }

    /**
     * A null image makes TreeContent show the dot image instead.
     */
    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public String getEditorClass() {
        // Returns an empty string, not null, unlike the other editor-related methods here.
        return "";
    }

    @Override
    public IEditorInput getEditorInput() {
        return null;
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public void showContextMenu(final Control control) {
    }

    @Override
    public void doKeyListener(final Control control, final KeyEvent ke) {
    }

    @Override
    public int getChildrenNumberForPastille() {
        return childrenNumber;
    }

    @Override
    public Font getFont(final Object element) {
        return ResourceGetter.getFontNormal();
    }

}
