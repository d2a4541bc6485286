/*
 * Jetty WebSocket servlet whose factory creates a SyraSocket for each connection, with a two-hour
 * (7,200,000 ms) default idle timeout that SyraSocket raises to 24 hours.
 */
package ca.ralvivio.ofys.ui.browser;

import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class SyraSocketServlet extends WebSocketServlet
{
	@Override
	public void configure(WebSocketServletFactory factory)
	{

		factory.getPolicy().setIdleTimeout(TimeUnit.HOURS.toMillis(2L));
		factory.register(SyraSocket.class);
		System.out.println(factory);
	}
}
