package ca.ralvivio.ofys.util;

/**
 * A function from one argument of type A to a result R.
 */
public interface ClosureAR<A,R>
{
    R execute(A a);

}
