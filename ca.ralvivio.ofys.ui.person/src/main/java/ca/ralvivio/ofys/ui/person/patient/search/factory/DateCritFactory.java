/*
 * Builds the search widget for a date criterion on one CID. add creates a DateCriteria for the
 * stored CID, registers it with the SearchController, then wraps it in a DateCriteriaControl under
 * the given parent.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.DateCriteriaControl;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.DateCriteria;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DateCritFactory implements ECritControlFactory {
    private CID crit;

    public DateCritFactory(CID crit) {
        this.crit = crit;
    }

    /**
     * Each call creates and registers a fresh DateCriteria, so repeated calls add repeated
     * criteria.
     */
    public Control add(final Composite parent, final SearchController controller) {
        DateCriteria criteria = new DateCriteria(this.crit);
        controller.add(criteria);
        return new DateCriteriaControl(parent, criteria, controller);
    }

    public CID crit() {
        return crit;
    }
}
