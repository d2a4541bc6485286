/*
 * Tests the request path against a fixed path while walking through it. The position reached so
 * far is kept in the request state under "pathStartWithOffset". Each match moves it forward by the
 * matched path's length, so chained or nested predicates test the following segment.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class PathPredicate implements RequestPredicate {
	public static enum PathStrategy {
		START_WITH,
		EXACT;
	}
	
	private final String path;
	private final PathStrategy strategy;
	
	/**
	 * With no path, every request matches and the offset is left as it is.
	 */
	public PathPredicate() {
		this.path = null;
		this.strategy = PathStrategy.EXACT;
	}
	
	public PathPredicate(final String path, final PathStrategy strategy) {
		this.path = path;
		this.strategy = strategy;
	}

	@Override
	public boolean test(ServerRequestContext request) {
		boolean test = true;
		if(path != null) {
			Integer offset = (Integer)request.state().get("pathStartWithOffset");

			test = match(request, offset);
			if(test) {
				// A first match sets the offset to the path length and later matches add to it:
				// "/api" gives 4, then "/list" gives 9.
				if(offset == null) 
					offset = path.length();
				else
					offset += path.length();
				
				request.state().put("pathStartWithOffset", offset);
			}
		}
		return test;
	}

	private boolean match(ServerRequestContext request, Integer offset) {
		switch(strategy) {
		case EXACT:
			return matchExact(request, offset);
			
		case START_WITH:
			return matchStartWith(request, offset);
			
		default:
			throw new IllegalStateException("unsupported match strategy " + strategy);
		}
	}

	/**
	 * With no offset, the whole request path must equal path. With an offset, path must appear at
	 * the offset and also end the request path, so "/list" at offset 4 matches "/api/list".
	 */
	private boolean matchExact(ServerRequestContext request, Integer offset) {
		String requestPath = request.getPath();
		if(offset == null)
			return requestPath.equals(path);
		else
			return requestPath.startsWith(path, offset) && requestPath.endsWith(path);
	}

	private boolean matchStartWith(ServerRequestContext request, Integer offset) {
		if(offset == null)
			return request.getPath().startsWith(path);
		else
			return request.getPath().startsWith(path, offset);
	}
}
