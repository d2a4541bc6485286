/*
 * Serves modification entries at /dashboard/common/ws/findModificationEntries. It reads the type
 * and id query parameters, passes them to the shared accessor and returns the resulting list as
 * JSON.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.ui.dashboard.accessor.CommonSyncAccessorClient;

import java.util.List;
import java.util.logging.Logger;

public class CommonController extends AbstractWebController {
    private static final Logger logger = Logger.getLogger(CommonController.class.getName());

    private CommonSyncAccessorClient commonAccessor = new CommonSyncAccessorClient();

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes("/dashboard/common/ws",
                RouterFunctions.routeAction("/findModificationEntries", req -> {
                    String type = req.getQueryParam("type");
                    String id = req.getQueryParam("id");
                    // Integer.parseInt throws NumberFormatException when id is missing or not
                    // numeric, so such a request ends in the base class's error handling instead
                    // of returning data.
                    List data = commonAccessor.findModificationEntries(type, Integer.parseInt(id));
                    return ServerResponses.toJsonActionResult(data);
                })
        );
    }
}
