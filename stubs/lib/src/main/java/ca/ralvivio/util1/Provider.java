/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Marker interface with no methods, the common parent of ProviderR and ProviderAR.
 */
public interface Provider {
}
