/*
 * Holds the name and URL of content registered with an InMemoryResourceHandler, and on dispose
 * hands that handler the path to remove. The disposed flag, read and set under the object's lock,
 * makes removal happen at most once per instance. toHtmlMultiResource builds a new object from the
 * same handler, name and URL, so it has its own disposed state.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.client.web.core.IWebResource;

/**
 * A page or file served from memory by the local Jetty under /temp/...: its name and the URL to
 * load it (absolute, or only the path for the "NoHost" resources). dispose() takes the content off
 * the server.
 */
public class HtmlResource implements IWebResource {

	private final InMemoryResourceHandler resourceHandler;
	private final String name;
	private final String url;
	/**
	 * Set once dispose gets past its checks and never cleared, so every later call returns at
	 * once.
	 */
	private boolean disposed;

	public HtmlResource(InMemoryResourceHandler resourceHandler, String name, String url) {
		this.resourceHandler = resourceHandler;
		this.name = name;
		this.url = url;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Same name and URL, able to own child resources disposed with it.
	 */
	public HtmlMultiResource toHtmlMultiResource() {
		return new HtmlMultiResource(resourceHandler, name, url);
	}

	/**
	 * Removes the served path, which is the path part of the URL (the URL itself when it is only a
	 * path). A second call does nothing.
	 */
	@Override
	public synchronized void dispose() {
		// A null URL has no path to remove, and in that case disposed stays false.
		if (disposed || url == null) {
			return;
		}
		disposed = true;
		resourceHandler.remove(getPath(url));
	}

	/**
	 * "http://127.0.0.1:18203/temp/a b.pdf" gives "/temp/a b.pdf"; the name is not URL-encoded, so
	 * the URL is cut by hand rather than parsed.
	 */
	private static String getPath(String url) {
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int slash = url.indexOf('/', scheme + 3);
		return slash < 0 ? "/" : url.substring(slash);
	}

	@Override
	public String toString() {
		return "HtmlResource [name=" + name + ", url=" + url + "]";
	}
}
