/*
 * Keeps only channels whose getId equals the given id; a null id lets every channel through.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.stream.Stream;

public class WebSocketFilterById implements IWebSocketFilter {
	private final String id;
	
	public WebSocketFilterById(String id) {
		this.id = id;
	}
	
	@Override
	public Stream<? extends IWebSocketChannel> apply(Stream<? extends IWebSocketChannel> stream) {
		if(id == null)
			return stream;
		return stream.filter(ws -> id.equals(ws.getId()));
	}

}
