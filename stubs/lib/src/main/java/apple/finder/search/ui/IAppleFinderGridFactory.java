/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import java.util.Set;

/** What an AppleFinderGrid offers: its fields, in display order, and the row factory of each. */
public interface IAppleFinderGridFactory {

	Set<ICriteriaField> getFields();

	ICriteriaRowFactory get(ICriteriaField field);
}
