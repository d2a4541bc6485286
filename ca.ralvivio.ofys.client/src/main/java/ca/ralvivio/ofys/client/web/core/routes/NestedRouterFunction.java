package ca.ralvivio.ofys.client.web.core.routes;

/**
 * Tests its own predicate first, then asks each child in order; a null predicate lets every
 * request through.
 */
public class NestedRouterFunction<T> implements RouterFunction<T> {
	
	private RequestPredicate predicate;
	private RouterFunction[] routes;
	
	@SafeVarargs
	public NestedRouterFunction(final RequestPredicate predicate, RouterFunction... routes) {
		this.predicate = predicate;
		this.routes = routes;
	}
	
	@Override
	public Handler<T> route(ServerRequestContext request) {
		Object offset = request.state().get("pathStartWithOffset");
		if(predicate == null || predicate.test(request)) {
			// The first child that returns a handler wins, so order matters. Children see any path
			// offset the parent predicate stored.
			for(RouterFunction<T> router : routes) {
				Handler<T> handler = router.route(request);
				if(handler != null)
					return handler;
			}
		}
		// No match: the offset goes back to what it was, so a later sibling tests at the same place.
		request.state().put("pathStartWithOffset", offset);
		return null;
	}
	
}
