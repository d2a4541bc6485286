/*
 * Builds the search widget for a text criterion on one CID. add creates a TextCriteria for the
 * stored CID, registers it with the SearchController, then wraps it in a TextCriteriaControl under
 * the given parent.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;
import ca.ralvivio.ofys.ui.person.patient.search.control.TextCriteriaControl;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.TextCriteria;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextCritFactory implements ECritControlFactory {
    private CID crit;

    public TextCritFactory(CID crit) {
        this.crit = crit;
    }

    /**
     * Each call creates and registers a fresh TextCriteria, so repeated calls add repeated
     * criteria.
     */
    public Control add(final Composite parent, final SearchController controller) {
        TextCriteria criteria = new TextCriteria(this.crit);
        controller.add(criteria);
        return new TextCriteriaControl(parent, criteria, controller);
    }

    public CID crit() {
        return crit;
    }
}
