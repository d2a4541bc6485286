/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Pair with mutable public fields: the program's own ca.ralvivio.ofys.util.MutablePair under the library's name.
 */
public class MutablePair<A, B> extends ca.ralvivio.ofys.util.MutablePair<A, B> implements IPair<A, B> {
	private static final long serialVersionUID = 1L;

	public static <A, B> MutablePair<A, B> newPair(A first, B second) {
		return new MutablePair<A, B>(first, second);
	}

	/**
	 * Both values null, to be set later.
	 */
	public MutablePair() {
		super(null, null);
	}

	public MutablePair(A first, B second) {
		super(first, second);
	}
}
