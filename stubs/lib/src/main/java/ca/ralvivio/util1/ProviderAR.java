/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Provider that takes one argument of type A to produce its R.
 */
public interface ProviderAR<A,R> extends Provider {
	public R get(A a);
}
