/*
 * Sends a response, string or string provider to the channels a filter selects, and fetches a
 * single channel by filter.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.util1.ProviderR;

public interface IWebSocketDelegate {

	void send(IWebSocketFilter target, WebSocketResponse webSocketResponse);

	void send(IWebSocketFilter target, String str);

	void send(IWebSocketFilter target, ProviderR<String> provider);
	
	IWebSocketChannel get(IWebSocketFilter target);
}
