/*
 * WebSocket endpoint that keeps a static registry from client uid to open socket. On connect, the
 * uid is taken from the "u" query parameter and the socket is registered; a connection without "u"
 * is never registered. On close, the entry is removed only if it still maps to this socket, so a
 * newer socket that reused the uid is kept. Incoming text is echoed back. sendMessage sends
 * without waiting, and messages are dropped once the session is closed.
 */
package ca.ralvivio.ofys.ui.browser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class BrowserSockets extends WebSocketAdapter
{
	private static final Logger logger = Log.getLogger(BrowserSockets.class);

	private Session session;
	private RemoteEndpoint remote;
	/**
	 * Shared by all sockets and touched from Jetty threads, hence the concurrent map. When a uid
	 * reconnects, put replaces the older socket.
	 */
	private static Map<String, BrowserSockets> instances = new ConcurrentHashMap<>();
	private String clientUid;

	public static Map<String, BrowserSockets> getInstances() {
		return instances;
	}
	
	/**
	 * The future returned by the send is ignored, so a delivery failure is not reported to the
	 * caller.
	 */
	public void sendMessage(String message) {
		if (session != null && session.isOpen() && remote != null) {
			logger.info("Sending message [{}]", message);
			remote.sendStringByFuture(message);
		}
	}
	
	public final String getClientUid() {
		return clientUid;
	}

	public final void setClientUid(String clientUid) {
		this.clientUid = clientUid;
	}

	@Override
	public void onWebSocketClose(int statusCode,String reason)
	{
		this.session = null;
		this.remote = null;
		// The two-argument remove deletes the entry only while it still points to this socket.
		instances.remove(this.getClientUid(), this);
        logger.info("WebSocket Close: {} - {}",statusCode,reason);
	}

	@Override
	public void onWebSocketConnect(Session session)
	{
		this.session = session;
        // Sessions stay open for up to two hours without traffic before Jetty closes them.
        this.session.setIdleTimeout(TimeUnit.HOURS.toMillis(2));
		this.remote = this.session.getRemote();
		Map<String, List<String>> parameterMap = this.session.getUpgradeRequest().getParameterMap();
        logger.info("WebSocket Connect: {}", session);
        logger.info("clientUid: {}", parameterMap.get("u"));
        
        List<String> userToken = parameterMap.get("u");
        if (userToken == null || userToken.isEmpty()) {
        	System.out.println("u est nul??? ");
        	return;
        }
        String uid = userToken.get(0);
        this.setClientUid(uid);
        instances.put(uid,this);
	}

	@Override
	public void onWebSocketError(Throwable cause)
	{
        logger.warn("WebSocket Error",cause);
	}

	@Override
	public void onWebSocketText(String message)
	{
		if (session != null && session.isOpen() && remote != null) {
			logger.info("Echoing back text message [{}]", message);
			remote.sendStringByFuture(message);
		}
	}

}
