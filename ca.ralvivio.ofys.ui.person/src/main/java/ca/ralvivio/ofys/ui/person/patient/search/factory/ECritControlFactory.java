/*
 * Contract shared by the criterion factories: add builds one criterion, registers it and returns
 * its control under a parent, and crit reports which CID the factory serves.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ECritControlFactory {
    public Control add(Composite parent, SearchController controller);

    public CID crit();

}
