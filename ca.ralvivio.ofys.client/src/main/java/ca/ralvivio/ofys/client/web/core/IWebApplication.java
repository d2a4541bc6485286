/*
 * Access point to the application's web services: WebSocket sending, viewer resources, request
 * handling, value conversion, the public URL, and restart and disposal.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.ofys.client.convert.IConvertProcessor;

import java.net.URL;

public interface IWebApplication {

	IWebSocketDelegate getWebSocketDelegate();

	IWebResourcesDelegate getWebResourcesDelegate();

	IServerRequestHandler getServerRequestHandler();
	
	IConvertProcessor getConvertProcessor ();

	URL getPublicURL();

	void restart();

	void dispose();

}
