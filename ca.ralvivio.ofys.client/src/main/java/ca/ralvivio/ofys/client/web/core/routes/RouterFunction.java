/*
 * Returns the matching Handler for a request context, or null when the router does not match.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public interface RouterFunction<T> {
	
	Handler<T> route(ServerRequestContext request);
}
