/*
 * Callback taking no arguments that produces a result of type R.
 */
package ca.ralvivio.ofys.util;

public interface ClosureR<R>
{
    R execute();

}
