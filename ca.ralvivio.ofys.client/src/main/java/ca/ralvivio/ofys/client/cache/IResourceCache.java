/*
 * Byte-array resources by string key, with a supplier that provides the bytes.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.client.util.SupplierE;

public interface IResourceCache {

	byte[] get(String key, SupplierE<byte[]> provider);

    void dispose();

}
