/*
 * Matches a request if it passes a POST, GET or WS predicate, all three built on the same path and
 * strategy. They are tried in that order, and the first match ends the test.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public class WGPredicate implements RequestPredicate {

    private final RequestPredicate[] predicates;

    public WGPredicate() {
        this((String) null, PathPredicate.PathStrategy.START_WITH);
    }

    public WGPredicate(String path, PathPredicate.PathStrategy strategy) {
        predicates = new RequestPredicate[3];
        predicates[0] = new POSTPredicate(path, strategy);
        predicates[1] = new GETPredicate(path, strategy);
        predicates[2] = new WSPredicate(path, strategy);
    }

    /**
     * Returns false only when all three predicates reject the request.
     */
    @Override
    public boolean test(ServerRequestContext request) {
        for (var i = 0; i < predicates.length; i++) {
            if (predicates[i].test(request)) {
                return true;
            }
        }
        return false;
    }

}
