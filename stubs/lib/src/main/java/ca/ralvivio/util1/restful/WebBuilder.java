/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import com.sun.jersey.api.client.WebResource;

/**
 * A Jersey request builder that answers Response objects.
 */
public class WebBuilder {
	private WebResource.Builder builder;

	public WebBuilder(final WebResource resource, final String accept, final String type) {
		this.builder = resource.accept(accept).type(type);
	}

	public WebBuilder header(final String name, final Object value) {
		builder = builder.header(name, value);
		return this;
	}

	/**
	 * POSTs the entity and reads the answer as a Response whose struct is of the ResponseType's class.
	 *
	 * @throws com.sun.jersey.api.client.UniformInterfaceException for a status of 300 or more
	 */
	@SuppressWarnings("unchecked")
	public <E> Response<E> post(final ResponseType<?> type, final Object entity) {
		return (Response<E>) builder.post(type, entity);
	}

	@SuppressWarnings("unchecked")
	public <E> Response<E> get(final ResponseType<?> type) {
		return (Response<E>) builder.get(type);
	}
}
