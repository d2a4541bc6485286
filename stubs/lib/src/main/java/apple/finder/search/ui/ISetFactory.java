/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import java.util.Iterator;

/**
 * Source of a tree of groups and criteria that AppleFinderGrid.setGroup shows. first() is the
 * container of the top-level elements; items that are neither a group nor a criteria are skipped.
 */
public interface ISetFactory {

	Object first();

	boolean isEmpty(Object group);

	Iterator<Object> items(Object group);

	boolean isAndGroup(Object group);

	boolean isOrGroup(Object group);

	boolean isNotGroup(Object group);

	boolean isCriteria(Object group);

	ICriteriaField getField(Object criteria);

	ICriteriaOperator getOperator(Object criteria);

	Object getValueReference(Object criteria);
}
