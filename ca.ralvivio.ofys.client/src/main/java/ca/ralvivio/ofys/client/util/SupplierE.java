/*
 * Value supplier whose get may throw any checked exception; resource lookups and downloads use it.
 */
package ca.ralvivio.ofys.client.util;

@FunctionalInterface
public interface SupplierE<T> {
    T get() throws Exception;
}
