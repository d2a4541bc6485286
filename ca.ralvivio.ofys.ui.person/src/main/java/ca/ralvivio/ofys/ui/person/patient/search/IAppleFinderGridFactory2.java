/*
 * Adds to the grid factory contract a lookup of the criteria object bound to a given field.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.IAppleFinderGridFactory;
import apple.finder.search.ui.ICriteriaField;

public interface IAppleFinderGridFactory2 extends IAppleFinderGridFactory {

	AbstractCriteria getCriteria(final ICriteriaField field);

}
