package ca.ralvivio.ofys.client.web.core.routes;

/**
 * Boolean test on a request context; the path-based implementations also advance the path offset
 * kept in the request state.
 */
@FunctionalInterface
public interface RequestPredicate {
	
	boolean test(ServerRequestContext request);
}
