/*
 * Contract for fetching named resources as bytes or text, registering a byte supplier per name,
 * and releasing held state through dispose.
 */
package ca.ralvivio.ofys.client.resources;

import ca.ralvivio.ofys.client.util.SupplierE;

import java.nio.charset.Charset;

public interface IResourceDelegate {

    public byte[] get(String resourceName) throws Exception;
    public byte[] get(String resourceName, SupplierE<byte[]> resourceSupplier) throws Exception;
    public String readAsString(String resourceName, Charset charset) throws Exception;
    public void register(String resourceName, SupplierE<byte[]> resourceSupplier);
    public void dispose();
}
