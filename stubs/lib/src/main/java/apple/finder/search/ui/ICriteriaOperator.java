/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

/** An operator the user can pick for a field in a criteria row. */
public interface ICriteriaOperator {

	/** Stable identifier, used when a search is saved. */
	String getId();

	/** Label shown in the operator list. */
	String getText();
}
