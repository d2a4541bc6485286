/*
 * Serves completion data under /dashboard/Complete/ws. The /data route returns every entry of a
 * completion-combo type converted to client models, and /city searches the city index for the
 * query text. convertToC picks the model class from the first element of the list. City searches
 * use NB or QC ordering, depending on whether the client is an NB client.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.city.City;
import ca.ralvivio.ofys.city.FindCityCriteria;
import ca.ralvivio.ofys.city.ICityIndex;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.ui.dashboard.accessor.CompletionComboSyncAccessor;
import ca.ralvivio.ofys.ui.dashboard.models.CCitizenship;
import ca.ralvivio.ofys.ui.dashboard.models.CCity;
import ca.ralvivio.ofys.ui.dashboard.models.CCountry;
import ca.ralvivio.ofys.ui.dashboard.models.CEditableDataObjectList;
import ca.ralvivio.ofys.ui.dashboard.models.CProvince;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CompletionController extends AbstractWebController {
    private static final Logger logger = Logger.getLogger(CompletionController.class.getName());

    private CompletionComboSyncAccessor completionAccessor = new CompletionComboSyncAccessor();

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes("/dashboard/Complete/ws",
                RouterFunctions.routeAction("/data", req -> {
                    String type = req.getQueryParam("type");
                    List data = completionAccessor.findAllCompletionComboType(type);
                    return ServerResponses.toJsonActionResult(convertToC(data));
                }),
                RouterFunctions.routeAction("/city", req -> {
                    String q = req.getQueryParam("q");
                    // The value is unboxed into getCityCompletion's int parameter, so a null limit
                    // throws before the search runs.
                    Integer limit = req.getQueryParam("limit", Integer.class);
                    List cities = getCityCompletion(q, limit);
                    return ServerResponses.toJsonActionResult(cities);
                })
        );
    }


    /**
     * The model type is chosen from the first item only, so a mixed list is converted as if every
     * item had that type. XCitizenship lists become a plain ArrayList, while the other three
     * recognized types become a CEditableDataObjectList. A first item of any other type leaves res
     * null, and the method returns null.
     */
    public List convertToC(List xList) {

        CEditableDataObjectList res = null;

        if (xList.size() > 0) {
            if (xList.get(0) instanceof XCity) {
                res = new CEditableDataObjectList<>(xList, CCity.class);
            } else if (xList.get(0) instanceof XProvince) {
                res = new CEditableDataObjectList<>(xList, CProvince.class);
            } else if (xList.get(0) instanceof XCountry) {
                res = new CEditableDataObjectList<>(xList, CCountry.class);
            } else if (xList.get(0) instanceof XCitizenship) {
                List<CCitizenship> rescitizen = new ArrayList<>();
                // For example, three XCitizenship items give a list of three CCitizenship objects
                // in the same order.
                for (int i = 0; i < xList.size(); i++) {
                    rescitizen.add(new CCitizenship((XCitizenship) xList.get(i)));
                }
                return rescitizen;
            }
        } else {
            // An empty input gives an empty CEditableDataObjectList rather than null.
            res = new CEditableDataObjectList<>();
        }


        return res;

    }

    public List<City> getCityCompletion(String q, int limit) {
        try {
            FindCityCriteria c = new FindCityCriteria();
            c.setText(q);
            c.setLimit(limit);
            // The ordering depends only on the global client flag, not on the request.
            if (Application.get().getGlobalInstances().isNBClient()) c.setOrdering(ICityIndex.ORDERING.NB);
            else c.setOrdering(ICityIndex.ORDERING.QC);

            return Application.get().getCityIndex().findCities(c);
        } catch (Exception ex) {
            // The failure is logged and then turned into null, which the /city route passes to
            // toJsonActionResult in place of a list.
            logger.log(Level.SEVERE, "Error finding city", ex);

            return null;
        }
    }
}
