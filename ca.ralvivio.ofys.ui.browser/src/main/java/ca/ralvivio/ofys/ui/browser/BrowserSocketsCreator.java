/*
 * Picks the WebSocket endpoint during the upgrade handshake. If the client offers the "sonar"
 * subprotocol, that subprotocol is accepted and a SonarWS answers; otherwise a BrowserSockets
 * handles the connection.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;

import java.util.Iterator;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

public class BrowserSocketsCreator implements WebSocketCreator
{
  @Override
  public Object createWebSocket( ServletUpgradeRequest request, ServletUpgradeResponse response )
  {
    for ( String subprotocol : request.getSubProtocols() )
    {
      if( "sonar".equals( subprotocol ) )
      {
        // Echoing the chosen subprotocol back tells the client which one it got.
        response.setAcceptedSubProtocol( subprotocol );
        return new SonarWS();
      }
    }

    return new BrowserSockets(  );
  }
}
