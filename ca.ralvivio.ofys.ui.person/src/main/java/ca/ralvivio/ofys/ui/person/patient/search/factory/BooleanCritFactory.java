/*
 * Builds the search widget for a boolean criterion on one CID. add creates a BooleanCriteria for
 * the stored CID, registers it with the SearchController, then wraps it in a
 * BooleanCriteriaControl under the given parent.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.BooleanCriteriaControl;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.BooleanCriteria;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BooleanCritFactory implements ECritControlFactory {
    private CID crit;

    public BooleanCritFactory(CID crit) {
        this.crit = crit;
    }

    /**
     * Each call makes a new criteria, so calling add twice registers two separate criteria with
     * the controller.
     */
    public Control add(final Composite parent, final SearchController controller) {
        BooleanCriteria criteria = new BooleanCriteria(this.crit);
        // The criteria is registered before the control is constructed, so the controller already
        // holds it when the control receives it.
        controller.add(criteria);
        return new BooleanCriteriaControl(parent, criteria, controller);
    }

    public CID crit() {
        return crit;
    }
}
