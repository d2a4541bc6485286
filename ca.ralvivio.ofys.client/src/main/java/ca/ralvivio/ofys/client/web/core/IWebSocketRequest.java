/*
 * One WebSocket message: its URL, its originating channel and its JSON payload decoded into a
 * requested type.
 */
package ca.ralvivio.ofys.client.web.core;

public interface IWebSocketRequest {

	String getUrl();

	IWebSocketChannel getChannel();

	<T> T getJsonData(Class<T> clazz) throws Exception;

}
