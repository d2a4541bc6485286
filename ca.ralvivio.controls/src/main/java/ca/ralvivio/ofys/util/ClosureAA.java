/*
 * Callback taking two arguments of independent types, returning nothing.
 */
package ca.ralvivio.ofys.util;

public interface ClosureAA<A,B>
{
    void execute(A a, B b);

}
