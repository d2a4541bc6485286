/*
 * Leaf tree node whose label comes from Messages under RECHERCHE_INSTANTANE. Double-clicking it
 * opens the DirectSearchEditor.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.TreeElements2Adapter;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.editor.DirectSearchEditor;

import org.eclipse.swt.graphics.Image;

public class DirectSearchElement extends TreeElements2Adapter {
    public DirectSearchElement(ITreeElements parent) {
        super(parent, Messages.getString("RECHERCHE_INSTANTANE"));
    }

    /**
     * A leaf: it returns no child array, and hasChildren below answers false so the viewer shows
     * no expand arrow.
     */
    public Object[] getChildren() {
        return null;
    }

    public boolean hasChildren() {
        return false;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }

    public void doDoubleClick() {
        // The editor input wraps null rather than a domain object, so the editor opens without a
        // record to load.
        EditorInput fake = new EditorInput(null);
        BaseEditor.openEditorSafePlain(fake, DirectSearchEditor.class.getName());
    }
}
