/*
 * Presents a collection of WebSocket channels as one channel. Sends go to every channel that is
 * currently open. Identity getters and isOpen read from a single representative channel: the first
 * open one, or the first one if none is open. The constructor keeps the caller's collection
 * reference, and each call streams over it again, so later changes to that collection are seen.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.WebSocketResponse;
import ca.ralvivio.util1.ProviderR;

import java.util.Collection;

public class WebSocketChannelForwarder implements IWebSocketChannel {

    private Collection<? extends IWebSocketChannel> channels;

    public WebSocketChannelForwarder(Collection<? extends IWebSocketChannel> channels) {
        this.channels = channels;
    }

    @Override
    public String getId() {
        IWebSocketChannel first = getFirstOpenOrJustFirst();
        return first == null ? null : first.getId();
    }

    /**
     * For [closed A, open B], this returns B; for [closed A, closed B], it returns A; for an empty
     * collection, it returns null, which makes the getters return null.
     */
    private final IWebSocketChannel getFirstOpenOrJustFirst() {
        IWebSocketChannel first = channels.stream().filter(c -> c.isOpen()).findFirst().orElse(null);
        if (first == null) {
            first = channels.stream().findFirst().orElse(null);
        }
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
    public void send(WebSocketResponse wsResponse) {
        // Closed channels are skipped without notice, so with no open channel the message is
        // dropped.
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
        // Since an open channel is preferred, this is true exactly when at least one channel is
        // open.
        return first == null ? false : first.isOpen();
    }

    /**
     * Reads the application's global session rather than any channel, and returns null when no
     * session exists.
     */
    public Integer getXSessionId() {
        return Application.get().getGlobalInstances().getSession() == null ? null
                : Application.get().getGlobalInstances().getSession().getId();
    }

}
