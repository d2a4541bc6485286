/*
 * Contract for generating unique values per context as strings, ints or UUIDs, with contexts
 * registered up front.
 */
package ca.ralvivio.ofys.client.uniqueValue;

public interface IAtomicUniqueValueGenerator {
    public void registerContext(final String context);
    public String nextString(final String context);
    public int nextInt(final String context);
    String nextUUID(String context);
}
