/*
 * Subclass of Jetty's URLResource that adds no behaviour; both constructors pass their arguments
 * straight to the superclass.
 */
package ca.ralvivio.ofys.ui.browser.resource;

import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jetty.util.resource.URLResource;

public class URLResource2 extends URLResource {
	
	public URLResource2(URL url, URLConnection connection, boolean useCaches) {
		super(url, connection, useCaches);
	}

	public URLResource2(URL url, URLConnection connection) {
		super(url,connection);
	}
}
