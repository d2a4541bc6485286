/*
 * Forwards GET and POST requests through the server. Each call packs the session parameters, a
 * proxy name and a path into one JSON object, and post also adds headers and a Base64 body. That
 * object is sent as an HTTP POST to a fixed server endpoint, and the raw response is handed back.
 * The target host is read again from the connection info on every call.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IProxyAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.util1.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.jersey.core.util.Base64;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class ProxyAccessor extends BaseAccessor implements IProxyAccessor {
	/**
	 * One Gson instance turns the body map into JSON for both get and post.
	 */
	private final Gson gson;

	public ProxyAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
		gson = new Gson();
	}

	/**
	 * Even the get call goes out as HTTP POST, because the proxy target and session data travel in
	 * a JSON body. Only the endpoint path differs from the post variant. The two Accept headers
	 * are added as separate header entries.
	 */
	protected HttpPost getNewBaseGetRequest() {
		final HttpPost baseGetRequest = new HttpPost("/" + BaseAccessor.contextRoot + "/jaxrs/ProxyAccessor/get");
		baseGetRequest.addHeader("Accept", MediaType.TEXT_HTML);
		baseGetRequest.addHeader("Accept", MediaType.TEXT_PLAIN);
		return baseGetRequest;
	}

	protected HttpPost getNewBasePostRequest() {
		final HttpPost basePostRequest = new HttpPost("/" + BaseAccessor.contextRoot + "/jaxrs/ProxyAccessor/post");
		basePostRequest.addHeader("Accept", MediaType.TEXT_HTML);
		basePostRequest.addHeader("Accept", MediaType.TEXT_PLAIN);
		return basePostRequest;
	}

	/**
	 * Resolves the host name with a DNS lookup on every call, so a name that cannot be resolved
	 * fails here with UnknownHostException before any request is sent. URL.getPort returns -1 when
	 * the server URL names no port, which HttpHost reads as the scheme's default port.
	 */
	protected HttpHost getTarget() throws UnknownHostException {
		final URL serverUrl = getConnectionInfoProvider().get().getServerUrl();
		return new HttpHost(InetAddress.getByName(serverUrl.getHost()), serverUrl.getPort(), serverUrl.getProtocol());
	}
	
	@Override
	public CloseableHttpResponse get(final String proxy, final String path) throws Exception {
		final CloseableHttpClient client = getRestfulClient().getApacheClient();
		final HttpPost request = getNewBaseGetRequest();
		final Map<String, Object> post = new HashMap<>();
		// Session parameters go in first, and the proxy and path keys are put afterwards, so they
		// would overwrite any session entries with the same names.
		WebBuilderWithSession.addSessionParametersToPost(getSession(), post);
		post.put("proxy", proxy);
		post.put("path", path);
		final String json = gson.toJson(post);
		request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		// The response is returned unread and still open. The caller owns it and must close it to
		// release the connection.
		final CloseableHttpResponse r = client.execute(getTarget(), request);
		return r;
	}
	
	@Override
	public CloseableHttpResponse post(final String proxy, final String path, final List<Pair<String, String>> headers, final byte[] entity) throws Exception {
		final CloseableHttpClient client = getRestfulClient().getApacheClient();
		final HttpPost request = getNewBasePostRequest();
		final Map<String, Object> post = new HashMap<>();
		WebBuilderWithSession.addSessionParametersToPost(getSession(), post);
		post.put("proxy", proxy);
		post.put("path", path);
		// Headers are sent as a JSON array rather than as one object, so repeated header names and
		// their order survive.
		post.put("headers", toJson(headers));
		// The body bytes are Base64-encoded so that binary content fits inside a JSON string. For
		// example, the three bytes of "abc" become "YWJj".
		final String encodedEntity = new String(Base64.encode(entity), StandardCharsets.UTF_8);
		post.put("entity", encodedEntity);
		final String json = gson.toJson(post);
		request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		final CloseableHttpResponse r = client.execute(getTarget(), request);
		return r;
	}
	
	// Each pair becomes a JSON object holding a single property.
	private JsonArray toJson(final List<Pair<String, String>> list) {
		// A null list throws NullPointerException at the loop, and an empty list yields []. The
		// pair (Accept, text/plain) becomes {"Accept":"text/plain"}.
		final JsonArray jsonArray = new JsonArray();
		for (final Pair<String, String> element: list) {
			final JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty(element.first, element.second);
			jsonArray.add(jsonObject);
		}
		return jsonArray;
	}

}
