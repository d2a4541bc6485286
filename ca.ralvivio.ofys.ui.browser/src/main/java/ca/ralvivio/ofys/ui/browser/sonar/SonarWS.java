/*
 * Keeps every connected page socket in a static map, added under its uid in onWebSocketConnect and
 * removed in onWebSocketClose. The static send methods push text to the open sockets that an
 * IWebSocketFilter keeps. onWebSocketText parses a text message and matches its path through
 * SonarDispatcher. It then fills the matched ViewConfig's request as a websocket call, renders the
 * component and sends the result back through reply. The client and session ids come from the
 * application's global session, not from this connection.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.gson.GsonDelegate;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.IWebSocketFilter;
import ca.ralvivio.ofys.client.web.core.IWebSocketRequest;
import ca.ralvivio.ofys.client.web.core.WebSocketResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.util1.ProviderR;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpCookie;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.UpgradeRequest;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

/**
 * Websocket of a web page on /lidiws with the subprotocol "sonar". The page names itself with the
 * "u" parameter of the websocket URL (its uid, the key in getInstances()).
 * <p>
 * Java pushes text to the pages through the static send methods. A page may also call the web
 * controllers over the socket: it sends <code>{"url": "/dashboard/...", "data": {...}, "id": ...}</code>
 * and gets back <code>{"wsTarget": url, "id": id, "data": answer}</code>; the controller sees a
 * request of method "WS" whose post body is data.
 */
public class SonarWS extends WebSocketAdapter implements IWebSocketChannel {

	private static final Logger logger = Logger.getLogger(SonarWS.class.getName());

	/**
	 * Shared by every socket; a ConcurrentHashMap lets connects, closes and broadcasts use it at
	 * the same time without locking.
	 */
	private static final Map<String, SonarWS> instances = new ConcurrentHashMap<String, SonarWS>();

	/**
	 * Stays null until onWebSocketConnect runs, and onWebSocketClose leaves the map alone while it
	 * is null.
	 */
	private String uid;
	private String httpSessionId;
	private String hostAddr;

	public static Map<String, SonarWS> getInstances() {
		return instances;
	}

	private static List<SonarWS> channels(IWebSocketFilter filter) {
		// The filter sees every registered channel, and only afterwards are null and closed ones
		// dropped, so a filter need not check isOpen itself.
		return filter.apply(instances.values().stream()).filter(c -> c != null && c.isOpen()).map(c -> (SonarWS) c)
				.collect(Collectors.toList());
	}

	public static void send(IWebSocketFilter filter, String msg) {
		for (SonarWS ws : channels(filter)) {
			ws.send(msg);
		}
	}

	/**
	 * The text is computed once, and only when some channel matches.
	 */
	public static void send(IWebSocketFilter filter, ProviderR<String> msgDelegate) {
		List<SonarWS> list = channels(filter);
		if (!list.isEmpty()) {
			String msg = msgDelegate.get();
			for (SonarWS ws : list) {
				ws.send(msg);
			}
		}
	}

	/**
	 * The open channels the filter keeps, as one channel (which drops what it is sent when empty).
	 */
	public static IWebSocketChannel get(IWebSocketFilter filter) {
		// The channel list is fixed at this call, so sockets that connect later are not included.
		return new WebSocketChannelForwarder(channels(filter));
	}

	/**
	 * True when the socket is open and a ping frame could be sent.
	 */
	public boolean ping() {
		// The isConnected check keeps a closed session away from getRemote, and a failed ping
		// returns false instead of throwing.
		if (!isConnected()) {
			return false;
		}
		try {
			getRemote().sendPing(ByteBuffer.allocate(0));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		// TimeUnit turns two hours into 7,200,000 ms, the idle limit for this session.
		session.setIdleTimeout(TimeUnit.HOURS.toMillis(2));
		UpgradeRequest upgrade = session.getUpgradeRequest();
		List<String> u = upgrade.getParameterMap().get("u");
		// A missing or empty "u" gets a random UUID, so the socket is still registered but no page
		// knows its key.
		uid = (u == null || u.isEmpty() || u.get(0).isEmpty()) ? UUID.randomUUID().toString() : u.get(0);
		hostAddr = upgrade.getHeader("Host");
		if (upgrade.getCookies() != null) {
			for (HttpCookie c : upgrade.getCookies()) {
				// If the cookie is sent more than once, the last value wins.
				if (SonarDispatcher.SESSION_COOKIE.equals(c.getName())) {
					httpSessionId = c.getValue();
				}
			}
		}
		// A second socket with the same uid takes the first one's place in the map, and the static
		// sends no longer reach the first.
		instances.put(uid, this);
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		if (uid != null) {
			// The two-argument remove deletes the entry only while it still points to this socket,
			// so closing a replaced socket leaves its successor registered.
			instances.remove(uid, this);
		}
		super.onWebSocketClose(statusCode, reason);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		logger.log(Level.WARNING, "WebSocket error " + uid, cause);
	}

	@Override
	public void onWebSocketText(String message) {
		String url = null;
		JsonElement id = null;
		try {
			JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
			url = msg.has("url") ? msg.get("url").getAsString() : null;
			id = msg.get("id");
			JsonElement data = msg.get("data");
			SonarDispatcher dispatcher = SonarDispatcher.getInstance();
			// The query string is cut only for matching: "/dashboard/x?a=1" is looked up as
			// "/dashboard/x", while req.path keeps the full URL.
			int q = url == null ? -1 : url.indexOf('?');
			SonarDispatcher.ViewConfig config = dispatcher.getMatch(q < 0 ? url : url.substring(0, q));
			if (config == null) {
				// The error reply carries the same url and id, so the page can match it to its
				// request.
				reply(url, id, "{\"success\":false,\"ms\":\"Ressource non trouvée\"}", true);
				return;
			}
			config.req.method = IServerRequest.WEBSOCKET_METHOD;
			config.req.path = url;
			config.req.hostAddr = hostAddr;
			config.req.webSocketRequest = new WsRequest(url, data);
			if (data != null && !data.isJsonNull()) {
				// Data that is present and not JSON null also reaches the controller as the
				// "jsonData" parameter, in string form.
				config.req.params.put("jsonData", data.toString());
			}
			dispatcher.processQuery(config);
			// Set after processQuery, so they are in effect for getComponent and the rendering but
			// not during query processing.
			config.partial = true;
			config.async = true;
			IComponent view = dispatcher.getComponent(config);
			String content = JettySonar.resolveComponentToString(config, view);
			reply(url, id, content, view.isJson() || config.req.params.containsKey(SonarDispatcher.CALLBACKPARAM));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "WebSocket request failed " + url, e);
			reply(url, id, "{\"success\":false,\"ms\":\"Erreur\"}", true);
		}
	}

	private void reply(String url, JsonElement id, String content, boolean json) {
		JsonObject out = new JsonObject();
		out.addProperty("wsTarget", url);
		if (id != null) {
			out.add("id", id);
		}
		// Null or empty content is sent as a string property even when json is true.
		if (json && content != null && !content.isEmpty()) {
			out.add("data", JsonParser.parseString(content));
		} else {
			out.addProperty("data", content);
		}
		send(out.toString());
	}

	@Override
	public String getId() {
		return uid;
	}

	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	@Override
	public Integer getXClientId() {
		XSession session = Application.get().getGlobalInstances().getSession();
		return session == null || session.getClient() == null ? null : session.getClient().getId();
	}

	@Override
	public Integer getXSessionId() {
		XSession session = Application.get().getGlobalInstances().getSession();
		return session == null ? null : session.getId();
	}

	@Override
	public void send(WebSocketResponse webSocketResponse) {
		send(new GsonDelegate(webSocketResponse));
	}

	@Override
	public void send(String str) {
		if (isConnected()) {
			// The send is asynchronous and the returned future is ignored, so the caller never
			// waits for delivery.
			getRemote().sendStringByFuture(str);
		}
	}

	@Override
	public void send(ProviderR<String> provider) {
		// The provider is called only while the socket is connected, so no text is built for a
		// closed socket.
		if (isConnected()) {
			send(provider.get());
		}
	}

	@Override
	public boolean isOpen() {
		return isConnected();
	}

	/**
	 * A controller call received on this socket.
	 */
	private class WsRequest implements IWebSocketRequest {
		private final String url;
		private final JsonElement data;

		WsRequest(String url, JsonElement data) {
			this.url = url;
			this.data = data;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public IWebSocketChannel getChannel() {
			return SonarWS.this;
		}

		@Override
		public <T> T getJsonData(Class<T> clazz) throws Exception {
			// Missing or JSON-null data returns null without calling the Gson processor.
			if (data == null || data.isJsonNull()) {
				return null;
			}
			return Application.get().getGsonProcessor().fromJson(data, clazz);
		}
	}
}
