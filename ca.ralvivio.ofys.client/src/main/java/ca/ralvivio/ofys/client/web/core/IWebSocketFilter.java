/*
 * Chooses target channels by narrowing a stream of channels, for example by filtering on session
 * id.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.stream.Stream;

@FunctionalInterface
public interface IWebSocketFilter {
	Stream<? extends IWebSocketChannel> apply(Stream<? extends IWebSocketChannel> channels);
}
