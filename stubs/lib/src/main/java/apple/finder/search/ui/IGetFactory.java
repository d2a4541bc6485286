/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

/**
 * Receives the content of an AppleFinderGrid (AppleFinderGrid.getGroup): the grid asks for one
 * element per group and criteria row, and adds each to its parent (null for the top level).
 */
public interface IGetFactory {

	Object newAndGroup();

	Object newOrGroup();

	Object newNotGroup();

	Object newCriteria(ICriteriaField field, ICriteriaOperator operator, Object valueReference);

	void addTo(Object parent, Object element);
}
