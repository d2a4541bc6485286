/*
 * Matches GET requests, then applies the inherited path test.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class GETPredicate extends PathPredicate {
	
	public GETPredicate() {
	}
	
	public GETPredicate(final String path, final PathStrategy strategy) {
		super(path, strategy);
	}

	@Override
	public boolean test(ServerRequestContext request) {
		// The method is checked first, so the stored path offset moves only for GET requests; with
		// no path, any GET matches.
		boolean test = "GET".equals(request.getMethod());
		if(test) {
			test = super.test(request);
		}
		return test;
	}
	
	
}
