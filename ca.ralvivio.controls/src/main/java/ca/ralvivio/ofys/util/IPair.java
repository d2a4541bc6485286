/*
 * Read-only access to two values of independent types, first and second.
 */
package ca.ralvivio.ofys.util;

public interface IPair<A, B>
{
    A getFirst();

    B getSecond();
}
