/*
 * Selects the channels that belong to one server request.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.stream.Stream;

public class WebSocketFilterByRequest implements IWebSocketFilter {
	private IWebSocketChannel channel;
	private String sessionId;
	
	/**
	 * The choice is made once, here: a web socket request pins its own channel, otherwise the HTTP
	 * session id is kept.
	 */
	public WebSocketFilterByRequest(IServerRequest request) {
		if(request.getWebSocketRequest() != null) {
			channel = request.getWebSocketRequest().getChannel();
		}else {
			sessionId = request.getHttpSessionId();
		}
	}
	
	@Override
	public Stream<? extends IWebSocketChannel> apply(Stream<? extends IWebSocketChannel> stream) {
		// A pinned channel matches by identity, and a session id matches every channel of that
		// HTTP session. With neither set, no channel passes.
		if(channel != null)
			return stream.filter(c -> c == channel);
		else if(sessionId != null)
			return stream.filter(c -> sessionId.equals(c.getHttpSessionId()));
		return stream.filter(c -> false);
	}

}
