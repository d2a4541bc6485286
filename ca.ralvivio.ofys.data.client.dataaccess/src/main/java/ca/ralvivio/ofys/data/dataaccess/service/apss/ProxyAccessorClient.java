/*
 * Forwards GET and POST proxy requests to the proxy accessor, looked up from the running
 * Application on every call. The raw HTTP response goes back to the caller, who must close it;
 * this class keeps no state of its own.
 */
package ca.ralvivio.ofys.data.dataaccess.service.apss;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.util1.Pair;

import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;

public class ProxyAccessorClient {

	public CloseableHttpResponse get(String proxy, String path) throws Exception{
		return Application.get().getDataAccessors().getProxyAccessor().get(proxy, path);	
	}

	public CloseableHttpResponse post(String proxy, String path, List<Pair<String, String>> headers, byte[] entity) throws Exception{
		return Application.get().getDataAccessors().getProxyAccessor().post(proxy, path, headers, entity);	
	}
}
