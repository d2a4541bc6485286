/*
 * Request predicate that either delegates to one predicate or requires every predicate of a list
 * to match.
 */
package ca.ralvivio.ofys.client.web.core.routes;

import java.util.List;

class DefaultRequestPredicate implements RequestPredicate {
	private final RequestPredicate single;
	private final List<RequestPredicate> list;
	
	public DefaultRequestPredicate(final RequestPredicate predicate) {
		if(predicate == null)
			throw new NullPointerException("predicate");
		
		this.single = predicate;
		this.list = null;
	}
	
	public DefaultRequestPredicate(final List<RequestPredicate> predicates) {
		if(predicates == null)
			throw new NullPointerException("predicates");
		
		this.single = null;
		this.list = predicates;
	}

	/**
	 * List entries run in order and stop at the first false, and an empty list matches every
	 * request. Order matters because path predicates read the offset left by the ones before them.
	 */
	@Override
	public boolean test(ServerRequestContext request) {
		if(single != null)
			return single.test(request);
		for(RequestPredicate predicate : list) {
			if(!predicate.test(request))
				return false;
		}
		return true;
	}

}
