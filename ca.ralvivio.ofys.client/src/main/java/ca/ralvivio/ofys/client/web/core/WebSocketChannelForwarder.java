/*
 * Presents a collection of web socket channels as one channel. Sends fan out to each open channel,
 * while the identity getters and isOpen read one representative channel. The collection is kept by
 * reference, so later changes to it are seen by every call.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.util1.ProviderR;

import java.util.Collection;

public class WebSocketChannelForwarder implements IWebSocketChannel {
	private Collection<? extends IWebSocketChannel> channels;
	
	public WebSocketChannelForwarder(final Collection<? extends IWebSocketChannel> channels) {
		this.channels = channels;
	}

	@Override
	public String getId() {
		IWebSocketChannel first = getFirstOpenOrJustFirst();
		return first == null ? null : first.getId();
	}

	/**
	 * Takes the first open channel in iteration order, else the first channel at all, else null
	 * when the collection is empty. On an empty collection the getters therefore return null and
	 * isOpen returns false.
	 */
	private final IWebSocketChannel getFirstOpenOrJustFirst() {
		IWebSocketChannel first = channels.stream().filter(c -> c.isOpen()).findFirst().orElse(null);
		if(first == null)
			first = channels.stream().findFirst().orElse(null);
		
		return first;
	}
	
	@Override
	public String getHttpSessionId() {
		IWebSocketChannel first = getFirstOpenOrJustFirst();
		return first == null ? null : first.getHttpSessionId();
	}

	@Override
	public Integer getXClientId() {
		IWebSocketChannel first = getFirstOpenOrJustFirst();
		return first == null ? null : first.getXClientId();
	}

	@Override
	public Integer getXSessionId() {
		IWebSocketChannel first = getFirstOpenOrJustFirst();
		return first == null ? null : first.getXSessionId();
	}

	/**
	 * Closed channels are skipped, so when no channel is open nothing is sent.
	 */
	@Override
	public void send(WebSocketResponse wsResponse) {
		channels.stream().filter(c -> c.isOpen()).forEach(c -> c.send(wsResponse));
	}
	
	@Override
	public void send(String msg) {
		channels.stream().filter(c -> c.isOpen()).forEach(c -> c.send(msg));
	}

	@Override
	public void send(ProviderR<String> msgDelegate) {
		channels.stream().filter(c -> c.isOpen()).forEach(c -> c.send(msgDelegate));
	}

	@Override
	public boolean isOpen() {
		IWebSocketChannel first = getFirstOpenOrJustFirst();
		return first == null ? false : first.isOpen();
	}

}
