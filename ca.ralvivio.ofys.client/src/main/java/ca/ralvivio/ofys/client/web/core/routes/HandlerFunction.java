package ca.ralvivio.ofys.client.web.core.routes;

import ca.ralvivio.ofys.client.web.core.IServerRequest;

/**
 * Callback that turns a server request into a result of type T and may throw any Throwable.
 */
@FunctionalInterface
public interface HandlerFunction<T>  {
	
	T handle(IServerRequest request) throws Throwable;

}
