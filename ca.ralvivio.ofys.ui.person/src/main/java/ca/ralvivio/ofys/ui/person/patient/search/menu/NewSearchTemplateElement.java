/*
 * Tree node for creating a search template. It passes a freshly constructed XTemplate to
 * SearchTemplateElement, shows the text under NOUVEAU_MODELE and uses the search icon.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class NewSearchTemplateElement extends SearchTemplateElement {
    public NewSearchTemplateElement(ITreeElements parent) {
        super(parent, new XTemplate());
    }

    public String getText() {
        return Messages.getString("NOUVEAU_MODELE");
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
