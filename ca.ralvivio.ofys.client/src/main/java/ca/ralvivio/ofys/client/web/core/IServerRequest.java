/*
 * Read-only view of one incoming request, whether GET, POST or WebSocket, with method names given
 * by the constants below. It exposes query parameters raw or converted to a type, with default and
 * required variants, the post body raw or typed, multipart parts as bytes by name, and the
 * client's browser, session id and host address.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.Map;

public interface IServerRequest {

	public enum Browser {
		CHROME, FIREFOX, SAFARI, EDGE,
	};

	public static final String GET_METHOD = "GET";
	public static final String POST_METHOD = "POST";
	public static final String WEBSOCKET_METHOD = "WS";

	Browser getBrowser();

	String getHttpSessionId();

	String getMethod();

	String getPath();

	String getQuery();

	Map<String, String> getQueryParams();

	boolean hasQueryParam(String name);

	String getQueryParam(String name);

	<T> T getQueryParam(String name, Class<T> clazz);

	<T> T getQueryParam(String name, T defaultValue, Class<T> clazz);
	
	String getRequiredQueryParam(String name);
	
	<T> T getRequiredQueryParam(String name, Class<T> clazz);

	boolean hasPostBody();

	Object getPostBody();

	<T> T getPostBody(Class<T> clazz);

	IWebSocketRequest getWebSocketRequest();

	String getHostAddr();
	
	String printDebugInfo();

	Map<String, byte[]> getParts();

	byte[] getPart(String name);

}
