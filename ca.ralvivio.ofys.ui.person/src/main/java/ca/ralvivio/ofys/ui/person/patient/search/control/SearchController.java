/*
 * Keeps the active criteria in insertion order and combines them into one AndGroup query. Any
 * criterion whose toGroup returns null is skipped, so an empty list gives an AndGroup with no
 * items.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.ICriteria;

import java.util.ArrayList;
import java.util.List;

public class SearchController {

    private List<ICriteria> list;

    public SearchController() {
	this.list = new ArrayList<>();
    }

    public void add(ICriteria c) {
	this.list.add(c);
    }

    public void remove(ICriteria c) {
	// Removes only the first equal entry.
	this.list.remove(c);
    }

    public Group toGroup() {
	Group start = new AndGroup();

	for (ICriteria c : this.list) {
	    Group group = c.toGroup();
	    if (group != null) {
		start.items().add(group);
	    }
	}

	return start;
    }
}
