/*
 * Callback with no arguments whose body may throw any checked exception; Util runs these.
 */
package ca.ralvivio.ofys.client.util;

@FunctionalInterface
public interface ClosureE {

    public void execute() throws Exception;

}
