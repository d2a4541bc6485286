/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Immutable pair: the program's own ca.ralvivio.ofys.util.Pair under the library's name.
 */
public class Pair<A, B> extends ca.ralvivio.ofys.util.Pair<A, B> implements IPair<A, B> {
	private static final long serialVersionUID = 1L;

	public static <A, B> Pair<A, B> newPair(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public Pair(A first, B second) {
		super(first, second);
	}
}
