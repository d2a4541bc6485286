/*
 * Base editor for a person. The person is the complete data object of the EditorInput, and
 * subclasses supply the inactivation state that PersonControl reads to caption its toggle buttons
 * and fill its info label. The toolbar status hook does nothing at this level.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ISearchText;

public abstract class PersonMultiEditor extends
        BaseMultiEditor {

    protected static final String AVERTISSEMENT = Messages.getString("AVERTISSEMENT");

    protected static final String GENERAL = Messages.getString("GENERAL");

    protected static final String INCONNU = Messages.getString("INCONNU");

    protected static final String MASCULIN = Messages.getString("MASCULIN");

    protected static final String FEMININ = Messages.getString("FEMININ");

    protected ISearchText searchText;

    @Override
    public void setToolBarStatus() {
    }

    public XPerson getPerson() {
        // The input must be an EditorInput whose complete object is an XPerson; any other input
        // makes this cast throw ClassCastException.
        return (XPerson) ((EditorInput) this.getEditorInput()).getCompleteDataObject();
    }

    /**
     * Subclass hooks for the inactivation state; getInactiveText may return null, which
     * PersonControl shows as empty text.
     */
    protected abstract boolean showInactivationCondition(boolean forced);

    protected abstract String getInactiveText();

    protected abstract XPatientInactiveRaison getInactiveRaison();

    protected abstract void setInactiveRaison(XPatientInactiveRaison raison);

}
