/*
 * Plain Handler that holds a handler function and its result type.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class DefaultRouteHandler<T> implements Handler<T> {
	private final HandlerFunction<T> function;
	private final Class<T> returnType;
	private boolean isPublic;
	
	public DefaultRouteHandler(final HandlerFunction<T> function, final Class<T> returnType) {
		this.function = function;
		this.returnType = returnType;
		this.isPublic = false;
	}

	@Override
	public HandlerFunction<T> function() {
		return function;
	}


	@Override
	public Class<T> returnType() {
		return returnType;
	}

	@Override
	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * Handlers start non-public; this marks one public and returns the same instance so the call
	 * can be chained.
	 */
	public DefaultRouteHandler<T> setPublic() {
		this.isPublic = true;
		return this;
	}
	
}
