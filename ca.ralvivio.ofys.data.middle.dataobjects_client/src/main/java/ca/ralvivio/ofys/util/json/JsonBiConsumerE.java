/*
 * Package-private two-argument consumer whose accept may throw a checked IOException.
 */
package ca.ralvivio.ofys.util.json;

import java.io.IOException;

interface JsonBiConsumerE<T, R> {

    public void accept(T t, R r) throws IOException;

}
