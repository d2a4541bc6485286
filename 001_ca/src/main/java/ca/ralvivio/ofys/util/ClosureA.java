package ca.ralvivio.ofys.util;

/**
 * An action taking one argument of type A and returning nothing.
 */
public interface ClosureA<A>
{
    void execute(A a);

}
