/*
 * Route leaf that yields its one handler when its predicate matches the request.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class DefaultRouterFunction<T> implements RouterFunction<T> {
	private final Handler<T> handler;
	private final RequestPredicate predicate;
	
	public DefaultRouterFunction(final RequestPredicate predicate, final HandlerFunction<T> handlerFunction, final Class<T> returnType) {
		this.predicate = predicate;
		this.handler = new DefaultRouteHandler<>(handlerFunction, returnType);
	}
	
	public DefaultRouterFunction(final RequestPredicate predicate, final Handler<T> handler) {
		this.predicate = predicate;
		this.handler = handler;
	}

	/**
	 * A null predicate never matches, so the route returns null and the next route is tried. The
	 * three-argument constructor wraps the function in a non-public DefaultRouteHandler.
	 */
	@Override
	public Handler<T> route(ServerRequestContext request) {
		if(predicate != null && predicate.test(request)) {
			return handler;
		}
		return null;
	}

}
