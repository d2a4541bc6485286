/*
 * Static factories for route predicates. Factories that take a path use EXACT matching, except
 * path and pathStart, which use START_WITH and so consume only a prefix of the request path. get
 * and post without a path check only the method.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class RequestPredicates {

	public static RequestPredicateBuilder builder() {
		return new DefaultRequestPredicateBuilder();
	}
	
	public static RequestPredicate wgp() {
		return new WGPredicate();
	}
	
	public static RequestPredicate wgp(final String path) {
		return new WGPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
	
	/**
	 * Unlike the other factories, wsp builds a PostOrWsPredicate, which passes when either its
	 * POST test or its WS test on the exact path passes.
	 */
	public static RequestPredicate wsp(final String path) {
		return new PostOrWsPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
	
	public static RequestPredicate ws() {
		return new WSPredicate();
	}
	
	public static RequestPredicate ws(final String path) {
		return new WSPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
	
	public static RequestPredicate get() {
		return new GETPredicate();
	}
	
	public static RequestPredicate get(final String path) {
		return new GETPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
	
	/**
	 * path and pathStart build the same START_WITH predicate.
	 */
	public static RequestPredicate path(final String path) {
		return new PathPredicate(path, PathPredicate.PathStrategy.START_WITH);
	}
	
	public static RequestPredicate pathStart(final String path) {
		return new PathPredicate(path, PathPredicate.PathStrategy.START_WITH);
	}
	
	public static RequestPredicate pathEnd(final String path) {
		return new PathPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
	
	public static RequestPredicate post() {
		return new POSTPredicate();
	}
	
	public static RequestPredicate post(final String path) {
		return new POSTPredicate(path, PathPredicate.PathStrategy.EXACT);
	}
}
