/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Accepts everything.
 */
public final class TruePredicate<T> implements PredicateA<T> {
	@Override
	public boolean evaluate(final T item) {
		return true;
	}
}
