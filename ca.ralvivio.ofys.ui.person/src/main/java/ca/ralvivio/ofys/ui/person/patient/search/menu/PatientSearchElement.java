/*
 * Tree node labelled with the text under RECHERCHE_DE_CLIENTS. Apart from the label, its behaviour
 * is inherited from AbstractTreeElement.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public class PatientSearchElement extends AbstractTreeElement {
    public PatientSearchElement(ITreeElements parent) {
        super(parent);
    }

    public String getText() {
        return Messages.getString("RECHERCHE_DE_CLIENTS");
    }
}
