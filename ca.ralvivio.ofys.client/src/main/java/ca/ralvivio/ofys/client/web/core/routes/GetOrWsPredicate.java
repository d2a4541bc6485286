/*
 * Matches a request that passes either a GET test or a WS test, both built from the same path and
 * strategy.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class GetOrWsPredicate implements RequestPredicate {

	private final RequestPredicate[] predicates = new RequestPredicate[2];
	
	/**
	 * With a null path, the GET test accepts every GET request.
	 */
	public GetOrWsPredicate() {
		this(null, PathPredicate.PathStrategy.START_WITH);
	}
	
	public GetOrWsPredicate(final String path, final PathPredicate.PathStrategy strategy) {
		predicates[0] = new GETPredicate(path, strategy);
		predicates[1] = new WSPredicate(path, strategy);
	}

	@Override
	public boolean test(ServerRequestContext request) {
		for(int i = 0 ; i < predicates.length ; i++) {
			if(predicates[i].test(request))
				return true;
		}
		return false;
	}

}
