/*
 * Serves the dashboard's site web service routes and pushes site updates to clients. Requests are
 * read from query parameters or a posted CSite, passed to FacilitySyncAccessorClient, and the
 * results are returned as JSON. Site change notifications arrive through the handler registered in
 * the constructor. A site's fax credentials are hidden from any caller without the administrator
 * role, both when a site is fetched and when an update is pushed.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.dashboard.accessor.FacilitySyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CSite;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class FacilityController extends AbstractWebController {
    
    private static final Logger logger = Logger.getLogger(FacilityController.class.getName());

    private final FacilitySyncAccessorClient facilityAccessor = new FacilitySyncAccessorClient();

    public FacilityController() {
        // Every data object update notification received here goes through handleNotification,
        // which acts only on sites.
        getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }

    private void handleNotification(final DataObjectUpdatedNotification notification) throws Exception {
        final IDataObject object = notification.getObject();
        if (object instanceof XSite) {
            // A missing session counts as not administrator, so the role check is made only when a
            // session exists. Credentials are hidden on the notified object itself before
            // conversion, so the CSite sent as "site.update" to the originating client never
            // carries them for a non-administrator.
            final boolean isAdmin = Application.get().getGlobalInstances().getSession() != null && Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN);
            if (!isAdmin) {
                ((XSite)object).hideFaxCredentials();
            }
            final CSite jMsg = new CSite((XSite)object);
            ServerResponses.sendJsonToClient(notification.getClientId(), "site.update", jMsg);

        }
    }

    @Override
    public RouterFunction<?> getRoutes() {
        // Every action below is nested under the "/dashboard/site/ws" prefix.
        return RouterFunctions.routes(
            "/dashboard/site/ws",
            RouterFunctions.routeAction("/findFixedPharmacies", this::findFixedPharmacies),
            RouterFunctions.routeAction("/save", (final IServerRequest req) -> {
                final CSite c = req.getPostBody(CSite.class);
                return ServerResponses.toJsonActionResult(save(c));
            }),
            RouterFunctions.routeAction("/get", this::getSite),
            RouterFunctions.routeAction("/findSiteB2bLogHeaders", this::findSiteB2bLogHeaders),
            RouterFunctions.routeAction("/readB2bSyncLog", this::readB2bSyncLog)
        );
    }

    private ActionResult findSiteB2bLogHeaders(final IServerRequest req) {
        final Integer idSite = req.getRequiredQueryParam("idSite", Integer.class);
        final Integer limit = req.getRequiredQueryParam("limit", Integer.class);

        return ServerResponses.toJsonActionResult(facilityAccessor.findSiteB2bLogHeaders(idSite, limit));
    }

    private ActionResult readB2bSyncLog(final IServerRequest req) {
        final Integer idB2bSiteLog = req.getRequiredQueryParam("idB2bSiteLog", Integer.class);
        return ServerResponses.toJsonActionResult(facilityAccessor.readB2bSyncLog(idB2bSiteLog));
    }

    private ActionResult findFixedPharmacies(final IServerRequest req) {
        final String s = req.getRequiredQueryParam("searchString", String.class);
        List<XSite> list = facilityAccessor.findFixedPharmacies(s);
        // A null accessor result becomes an empty list, so the client receives a JSON array.
        if (list == null) list = new ArrayList<XSite>();
        return ServerResponses.toJsonActionResult(list);
    }

    private ActionResult getSite(final IServerRequest req) {
        final Integer s = req.getRequiredQueryParam("id", Integer.class);
        XSite x = null;
        // Without an id the lookup is skipped and a null site is serialized.
        if (s != null) x = facilityAccessor.getSite(s);
        // Its fax credentials reach only an administrator, as for the notified sites.
        if (x != null && !Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN)) {
            x.hideFaxCredentials();
        }
        return ServerResponses.toJsonActionResult(x);
    }

    public ReturnObject save(CSite employee) {
        final XSite x = employee.x();
        // The accessor's result object must be a single XSite, an XSite array or null. Either site
        // form is turned into a list of CSite, so one saved site comes back as a list of one,
        // while a null object leaves the answer unchanged.
        final ReturnObject answer = facilityAccessor.save(x, true);
        XSite[] res;
        if (answer.getObj() instanceof XSite) {
            res = new XSite[] { (XSite)answer.getObj() };
        } else {
            res = (XSite[])answer.getObj();
        }
        if (res != null) {
            final ArrayList<CSite> retour = new ArrayList<CSite>();
            for (XSite i : res) {
                retour.add(new CSite(i));
            }
            answer.setObj(retour);
        }
        return answer;
    }
}
