/*
 * Callback that takes one argument and may throw any checked exception.
 */
package ca.ralvivio.ofys.client.util;

@FunctionalInterface
public interface ClosureAE<A> {

    public void execute(final A a) throws Exception;

}
