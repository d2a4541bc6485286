/*
 * Builds the search widget for a numeric criterion on one CID. add pairs an IntegerCriteria for
 * the stored CID with a NumberCriteriaControl, registering the criteria with the SearchController
 * before the control is built.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.NumberCriteriaControl;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.IntegerCriteria;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NumberCritFactory implements ECritControlFactory {
    private CID crit;

    public NumberCritFactory(CID crit) {
        this.crit = crit;
    }

    /**
     * Each call creates and registers a fresh IntegerCriteria, so two calls put two criteria in
     * the controller.
     */
    public Control add(final Composite parent, final SearchController controller) {
        IntegerCriteria criteria = new IntegerCriteria(this.crit);
        controller.add(criteria);
        return new NumberCriteriaControl(parent, criteria, controller);
    }

    public CID crit() {
        return crit;
    }
}
