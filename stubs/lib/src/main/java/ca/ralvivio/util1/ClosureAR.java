/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * A function from one argument of type A to a result R.
 */
public interface ClosureAR<A,R>
{
    R execute(A a);

}
