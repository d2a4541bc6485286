/*
 * Lets connections stay idle for up to two hours (7,200,000 ms) before they close, and hands every
 * upgrade to BrowserSocketsCreator to pick the endpoint.
 */
package ca.ralvivio.ofys.ui.browser;

import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class BrowserWebSocketServlet extends WebSocketServlet
{
  @Override
  public void configure( WebSocketServletFactory factory )
  {
    factory.getPolicy().setIdleTimeout( TimeUnit.HOURS.toMillis( 2 ) );
    factory.setCreator( new BrowserSocketsCreator() );
  }
}
