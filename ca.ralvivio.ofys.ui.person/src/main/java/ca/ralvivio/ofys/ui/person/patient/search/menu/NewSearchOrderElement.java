/*
 * Tree node for creating a search order. It behaves like SearchOrderElement, with a freshly
 * constructed XSearchOrder, so double-clicking opens the SearchOrderEditor on that new order.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class NewSearchOrderElement extends SearchOrderElement {
    public NewSearchOrderElement(ITreeElements parent) {
        super(parent, new XSearchOrder());
    }

    /**
     * Overrides the inherited label, which would otherwise be the order's name, with the text
     * under NOUVELLE_DEMANDE.
     */
    public String getText() {
        return Messages.getString("NOUVELLE_DEMANDE");
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
