/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * An action taking one argument of type A and returning nothing.
 */
public interface ClosureA<A>
{
    void execute(A a);

}
