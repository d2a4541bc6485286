/*
 * Base for web controllers that map incoming requests to handler functions and turn their results
 * or failures into responses. Each instance builds its route table once, at construction, and
 * registers a notification listener with the application's notification system, which dispose
 * removes again. getAction looks up the handler through the routes, dispatches on the handler's
 * declared return type, and turns exceptions into error responses, so callers get an ActionResult
 * instead of a thrown exception.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.Handler;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.ServerRequestContext;
import ca.ralvivio.ofys.data.dataaccess.util.notification.ConsumerAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractWebController implements IWebController {
    private static final Logger logger = Logger.getLogger(AbstractWebController.class.getName());
    private final ConsumerAdapter notificationSystemConsumer;
    /**
     * Built during superclass construction, so getRoutes runs before any subclass field
     * initializer. Subclass fields read directly while the routes are built are still null, but
     * fields read inside route lambdas are only read when a request arrives.
     */
    private final RouterFunction<?> routes = getRoutes();

    public AbstractWebController() {
        this.notificationSystemConsumer = new ConsumerAdapter();
        // Paired with removeListener in dispose; a controller that is never disposed stays
        // registered with the global notification system.
        Application.get().getGlobalInstances().getNotificationSystem().addListener(notificationSystemConsumer);
    }

    protected XSession getSession() {
        return Application.get().getGlobalInstances().getSession();
    }

    protected ConsumerAdapter getNotificationSystemConsumer() {
        return notificationSystemConsumer;
    }

    @Override
    public final ActionResult getAction(IServerRequest req) {
        // on notifie pour que les clients ne soient pas idle
        Application.get().getApplicationUiPlugin().notifyUserInteraction();
        // Catches only what escapes handle, namely routing failures and the
        // unsupported-return-type exception, because both typed handlers catch their own errors.
        try {
            return handle(req);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while calling getAction2 for req " + req.printDebugInfo(), e);
            return ServerResponses.ERROR(e.getMessage());
        }
    }

    private ActionResult handle(IServerRequest request) throws Exception {
        Handler<?> handler = getHandler(request);
        // When no route matches, getAction passes this null through unchanged instead of producing
        // an error response.
        if (handler == null) return null;

        Class<?> returnType = handler.returnType();
        // The check uses exact class equality, so a handler declared with a subtype of
        // ActionResult or ReturnObject falls through to the exception.
        if (ActionResult.class.equals(returnType)) {
            return handleActionResult(request, (Handler<ActionResult>) handler);
        } else if (ReturnObject.class.equals(returnType)) {
            return handleReturnObject(request, (Handler<ReturnObject>) handler);
        } else {
            throw new Exception("unsupported handler returnType " + returnType);
        }
    }

    private ActionResult handleReturnObject(IServerRequest request, Handler<ReturnObject> handler)  {
        try {
            ReturnObject returnObject = handler.function().handle(request);
            // A handler that returns null is reported to the client with the generic
            // unexpected-error message rather than as empty JSON.
            if (returnObject == null)
                returnObject = ServerResponses.ErrorReturnObject(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
            return ServerResponses.toJsonActionResult(returnObject);
        } catch (StatusException e){
            return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(e.getMessage()));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error handling request. Handler=" + handler + " request=" + request.printDebugInfo(), e);
            return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")));
        }
    }

    private ActionResult handleActionResult(IServerRequest request, Handler<ActionResult> handler) {
        try {
            return handler.function().handle(request);
        } catch (StatusException e) {
            // Uses the same split as handleReturnObject, except that errors come back as a plain
            // ERROR result instead of a JSON-wrapped ReturnObject.
            return ServerResponses.ERROR(e.getMessage());
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error handling request. Handler=" + handler + " request=" + request.printDebugInfo(), e);
            return ServerResponses.ERROR(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
        }
    }

    private Handler<?> getHandler(IServerRequest request) {
        // A fresh context is created for each request, so routing keeps no state between calls.
        ServerRequestContext context = new ServerRequestContext(request);
        Handler<?> handler =  routes.route(context);
        return handler;
    }

    public String getHostAddr(IServerRequest req) {
        if (req!=null) {
            return req.getHostAddr();
        } else {
            return null;
        }
    }

    @Override
    public void dispose() {
        Application.get().getGlobalInstances().getNotificationSystem().removeListener(notificationSystemConsumer);
    }
}
