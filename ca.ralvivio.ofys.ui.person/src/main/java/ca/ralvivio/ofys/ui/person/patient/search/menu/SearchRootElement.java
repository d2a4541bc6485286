/*
 * Top tree node of the advanced search, labelled with the text under RECHERCHE_AVANCEE. Its
 * children are the direct-search entry and the roots for orders, results and templates.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

/**
 * Top node of advanced search, with direct search, orders, results and templates below it.
 */
public class SearchRootElement extends AbstractTreeElement {

    public SearchRootElement(ITreeElements parent) {
        super(parent);
    }

    public String getText() {
        return Messages.getString("RECHERCHE_AVANCEE");
    }

    /**
     * Each call builds new child instances. A new order or result root starts with no loaded
     * children and fetches again when it is expanded.
     */
    public Object[] getChildren() {
        return new ITreeElements[] {
                new DirectSearchElement(this),
                new SearchOrderRootElement(this),
                new SearchResultRootElement(this),
                new SearchTemplateRootElement(this),
            };
    }

    public boolean hasChildren() {
        return true;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
