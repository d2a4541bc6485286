/*
 * Sends GET or POST through a named proxy and path, returning a CloseableHttpResponse the caller
 * must close.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.util1.Pair;

import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;

public interface IProxyAccessor {

    public CloseableHttpResponse get(String proxy, String path) throws Exception;

    public CloseableHttpResponse post(String proxy, String path, List<Pair<String, String>> headers, byte[] asZipDataUncompressedBuffer) throws Exception;

}
