/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * An action with no argument and no result, run by execute().
 */
public interface Closure
{
    void execute();

}
