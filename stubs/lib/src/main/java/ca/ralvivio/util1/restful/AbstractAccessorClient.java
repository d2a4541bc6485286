/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.GZIPContentEncodingFilter;

/**
 * Base of a small client of one REST service at address + contextRoot, talking JSON through
 * RequestWriter and ResponseReader (Gson), with gzip bodies.
 */
public abstract class AbstractAccessorClient {
	private final URL address;
	private final String contextRoot;
	private final Client client;

	protected AbstractAccessorClient(final URL address, final String contextRoot) {
		if (address == null) {
			throw new NullPointerException("address");
		}
		this.address = address;
		this.contextRoot = contextRoot == null ? "" : contextRoot;
		final Gson gson = new Gson();
		final ClientConfig config = new DefaultClientConfig();
		config.getSingletons().add(new ResponseReader(gson));
		config.getSingletons().add(new RequestWriter(gson));
		this.client = Client.create(config);
		this.client.addFilter(new GZIPContentEncodingFilter());
	}

	/**
	 * scheme://host:port of the address, then the context root, then path.
	 */
	protected URI getSecureURI(final String path) {
		try {
			return new URI(address.getProtocol(), null, address.getHost(), address.getPort(),
					contextRoot + (path == null ? "" : path), null, null);
		} catch (final URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected WebBuilder buildWebBuilder(final URI uri, final String accept, final String type) {
		final WebResource resource = client.resource(uri);
		return new WebBuilder(resource, accept, type);
	}

	/**
	 * @throws RuntimeException with the server's message when the response is flagged as an error
	 */
	protected void processResponse(final Response<?> response) {
		if (response == null) {
			throw new RuntimeException("no response");
		}
		if (response.errorIndicator) {
			throw new RuntimeException(response.errorMessage);
		}
	}

	public void dispose() {
		client.destroy();
	}
}
