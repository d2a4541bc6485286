/*
 * Package-private one-argument function whose apply may throw a checked IOException.
 */
package ca.ralvivio.ofys.util.json;

import java.io.IOException;

interface JsonFunctionE<T, R> {

    public R apply(T t) throws IOException;

}
