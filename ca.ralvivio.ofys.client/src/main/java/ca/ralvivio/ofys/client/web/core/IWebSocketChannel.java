/*
 * One WebSocket connection, tied to an HTTP session and to client and session numbers, that
 * accepts a response object, a string or a string provider.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.util1.ProviderR;

public interface IWebSocketChannel {

	String getId();

	String getHttpSessionId();

	Integer getXClientId();

	Integer getXSessionId();

	void send(WebSocketResponse webSocketResponse);

	void send(String str);

	void send(ProviderR<String> provider);

	boolean isOpen();

}
