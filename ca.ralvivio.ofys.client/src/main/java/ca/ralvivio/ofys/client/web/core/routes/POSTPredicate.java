/*
 * Matches POST requests, then applies the inherited path test.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class POSTPredicate extends PathPredicate {
	
	public POSTPredicate() {
	}
	
	public POSTPredicate(final String path, final PathStrategy strategy) {
		super(path, strategy);
	}

	@Override
	public boolean test(ServerRequestContext request) {
		// The method is checked first, so the stored path offset moves only for POST requests;
		// with no path, any POST matches.
		boolean test = "POST".equals(request.getMethod());
		if(test) {
			test = super.test(request);
		}
		return test;
	}
	
	
}
