/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * A yes-or-no test without argument.
 */
public interface Predicate {
	boolean evaluate();
}
