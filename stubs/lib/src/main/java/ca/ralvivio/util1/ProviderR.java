/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Provider that produces its R without any argument.
 */
public interface ProviderR<R> extends Provider {
	public R get();
}
