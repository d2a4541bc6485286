/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Read access to a pair of values; the same contract as the program's own ca.ralvivio.ofys.util.IPair.
 */
public interface IPair<A, B> extends ca.ralvivio.ofys.util.IPair<A, B> {
}
