/*
 * Matches only requests whose method is exactly "WS" and that also pass the inherited path test;
 * the path is not checked for other methods.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class WSPredicate extends PathPredicate {
    
    public WSPredicate() {
        super();
    }

    public WSPredicate(String path, PathStrategy strategy) {
        super(path, strategy);
    }

    @Override
    public boolean test(ServerRequestContext request) {
        var test = "WS".equals(request.getMethod());
        if (test) {
            test = super.test(request);
        }
        return test;
    }
}
