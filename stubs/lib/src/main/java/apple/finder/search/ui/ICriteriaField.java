/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

/** A field the user can pick in a criteria row. */
public interface ICriteriaField {

	/** Stable identifier, used when a search is saved. */
	String getId();

	/** Label shown in the field list. */
	String getText();
}
