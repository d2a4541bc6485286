/*
 * Static factories that check their arguments and build route trees. A leaf route pairs a request
 * predicate with a handler and a declared result class inside a DefaultRouterFunction. The routes
 * overloads group child routes under an optional predicate inside a NestedRouterFunction. Each
 * factory rejects a null handler, or a null or empty child array, with IllegalArgumentException
 * before anything is built. String paths become predicates through RequestPredicates: path for
 * groups and pathEnd for leaves. The Public variants wrap the handler in a DefaultRouteHandler
 * marked with setPublic before building the route.
 */
package ca.ralvivio.ofys.client.web.core.routes;

import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.StringUtils;

public class RouterFunctions {

    /**
     * Shortcut for handlers that produce IServerResponse; the result class is fixed to
     * IServerResponse.class, so callers do not pass it.
     */
    public static RouterFunction<IServerResponse> route(RequestPredicate predicate,
            HandlerFunction<IServerResponse> handler) {
        if (predicate == null) {
            throw new IllegalArgumentException("route predicate cant be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        return new DefaultRouterFunction<>(predicate, handler, IServerResponse.class);
    }

    /**
     * The builder is built exactly once, after both checks, and its predicate goes to the
     * predicate overload, which repeats the handler check.
     */
    public static RouterFunction<IServerResponse> route(RequestPredicateBuilder builder,
            HandlerFunction<IServerResponse> handler) {
        if (builder == null) {
            throw new IllegalArgumentException("route predicate builder cant be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        return route(builder.build(), handler);
    }

    /**
     * Groups the given routes under one predicate; only the array itself is checked, not its
     * elements.
     */
    @SafeVarargs
    public static RouterFunction<?> routes(RequestPredicate predicate, RouterFunction<?>... routes) {
        if (predicate == null) {
            throw new IllegalArgumentException("route predicate cant be null");
        }
        if (routes == null || routes.length == 0) {
            throw new IllegalArgumentException("route handler cant be null or empty");
        }
        return new NestedRouterFunction<>(predicate, routes);
    }

    /**
     * Group by path: the string becomes a predicate through RequestPredicates.path, whereas the
     * single-route String overload uses pathEnd, so a group and a leaf given the same string get
     * different predicates.
     */
    @SafeVarargs
    public static RouterFunction<?> routes(String path, RouterFunction<?>... routes) {
        if (StringUtils.isBlank(path)) {
            throw new IllegalArgumentException("route path cant be blank");
        }
        if (routes == null || routes.length == 0) {
            throw new IllegalArgumentException("route handler cant be null or empty");
        }
        return new NestedRouterFunction<>(RequestPredicates.path(path), routes);
    }

    /**
     * Groups routes with no guard predicate of their own: null is passed to NestedRouterFunction
     * in its place.
     */
    @SafeVarargs
    public static RouterFunction<?> routes(RouterFunction<?>... routes) {
        if (routes == null || routes.length == 0) {
            throw new IllegalArgumentException("route handler cant be null or empty");
        }
        return new NestedRouterFunction<>(null, routes);
    }

    /**
     * Unlike the other routes overloads, this one keeps the children's type parameter T in its
     * result instead of returning a wildcard.
     */
    @SafeVarargs
    public static <T> RouterFunction<T> routes(RequestPredicateBuilder builder, RouterFunction<T>... routes) {
        if (builder == null) {
            throw new IllegalArgumentException("route predicate builder cant be null");
        }
        if (routes == null || routes.length == 0) {
            throw new IllegalArgumentException("route handler cant be null or empty");
        }
        return new NestedRouterFunction<>(builder.build(), routes);
    }

    public static <T> RouterFunction<T> route(RequestPredicateBuilder builder,
            HandlerFunction<T> handler, Class<T> returnType) {
        if (builder == null) {
            throw new IllegalArgumentException("route predicate builder cant be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        return new DefaultRouterFunction<>(builder.build(), handler, returnType);
    }

    public static <T> RouterFunction<T> route(RequestPredicate predicate, HandlerFunction<T> handler,
            Class<T> returnType) {
        if (predicate == null) {
            throw new IllegalArgumentException("route predicate cant be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        return new DefaultRouterFunction<>(predicate, handler, returnType);
    }

    /**
     * Paths that StringUtils.isBlank reports as blank are rejected, and the path is matched
     * through RequestPredicates.pathEnd.
     */
    public static <T> RouterFunction<T> route(String path, HandlerFunction<T> handler, Class<T> returnType) {
        if (StringUtils.isBlank(path)) {
            throw new IllegalArgumentException("route path cant be null or blank");
        }
        if (handler == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        return new DefaultRouterFunction<>(RequestPredicates.pathEnd(path), handler, returnType);
    }

    /**
     * Fixes the result class to ActionResult; all checks happen in route(String, HandlerFunction,
     * Class).
     */
    public static RouterFunction<ActionResult> routeAction(String path, HandlerFunction<ActionResult> handler) {
        return route(path, handler, ActionResult.class);
    }

    public static RouterFunction<ReturnObject> routeReturnObject(String path, HandlerFunction<ReturnObject> handler) {
        return route(path, handler, ReturnObject.class);
    }

    /**
     * The result class is given to the DefaultRouteHandler rather than to the router function, so
     * the two-argument DefaultRouterFunction constructor is used after setPublic marks the
     * handler.
     */
    public static RouterFunction<ReturnObject> routeReturnObjectPublic(String path, HandlerFunction<ReturnObject> handlerFunction) {
        if (StringUtils.isBlank(path)) {
            throw new IllegalArgumentException("route path cant be null or blank");
        }
        if (handlerFunction == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        var handler = new DefaultRouteHandler<>(handlerFunction, ReturnObject.class);
        handler.setPublic();
        return new DefaultRouterFunction<>(RequestPredicates.pathEnd(path), handler);
    }

    /**
     * Public counterpart of routeAction with a predicate: the handler is null-checked and marked
     * public, and the predicate is handed to DefaultRouterFunction as received.
     */
    public static RouterFunction<ActionResult> routeActionPublic(RequestPredicate predicate, HandlerFunction<ActionResult> handlerFunction) {
        if (handlerFunction == null) {
            throw new IllegalArgumentException("route handler cant be null");
        }
        var handler = new DefaultRouteHandler<>(handlerFunction, ActionResult.class);
        handler.setPublic();
        return new DefaultRouterFunction<>(predicate, handler);
    }

    /**
     * Delegates to route with ActionResult.class, which performs the null checks.
     */
    public static RouterFunction<ActionResult> routeAction(RequestPredicate predicate,
            HandlerFunction<ActionResult> handler) {
        return route(predicate, handler, ActionResult.class);
    }

    public static RouterFunction<ReturnObject> routeReturnObject(RequestPredicate predicate, HandlerFunction<ReturnObject> handler) {
        return route(predicate, handler, ReturnObject.class);
    }

}
