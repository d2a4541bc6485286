/*
 * Jetty URLResource subclass with no behaviour of its own; both constructors pass the URL, its
 * connection and, in one case, the cache flag to the parent.
 */
package ca.ralvivio.ofys.ui.browser.resource;

import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jetty.util.resource.URLResource;

public class URLResource2 extends URLResource
{
	private static final long serialVersionUID = 1L;

	public URLResource2(URL url, URLConnection connection, boolean useCaches)
	{
		super(url, connection, useCaches);
	}

	public URLResource2(URL url, URLConnection connection)
	{
		super(url, connection);
	}
	
	

}
