/*
 * Lets the dashboard list the reports available for a data object and print one of them. Both
 * routes sit under /dashboard/print/ws and read a CFinishedReportQuery from the POST body. Listing
 * asks the report accessor for a report container and turns each category into a client model.
 * Printing builds a print controller for the same data object, selects the chosen report and hands
 * it to the server response together with the requesting browser.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.accessor.ReportSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CFinishedReportQuery;
import ca.ralvivio.ofys.ui.dashboard.models.CReportContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ReportController extends AbstractWebController {

      private static final Logger logger = Logger.getLogger(ReportController.class.getName());
      private final ReportSyncAccessorClient reportAccessor = new ReportSyncAccessorClient();

      @Override
      public RouterFunction<?> getRoutes() {
        return  RouterFunctions.routes("/dashboard",
                RouterFunctions.routes("/print/ws",
                    RouterFunctions.routeAction("/getReports", req -> { 
                      final CFinishedReportQuery query = req.getPostBody(CFinishedReportQuery.class);
                      return ServerResponses.toJsonActionResult(this.getAvailableReports(query)); }),
                    RouterFunctions.routeReturnObject("/print", req -> {
                      final CFinishedReportQuery query = req.getPostBody(CFinishedReportQuery.class);
                      // This route returns a ReturnObject, while /getReports wraps its result as a
                      // JSON action result.
                      return this.print(query, req.getBrowser()); })
        ));
      }

      public Collection<? extends CReportContainer> getAvailableReports(CFinishedReportQuery query) {
        // null is passed as the second argument; each category of the returned container becomes
        // one entry, in the container's order.
        XReportContainer container = this.reportAccessor.getReport(query.getDataObject(), null);
        List<CReportContainer> cContainer = new ArrayList<>();
        for (IReportCategory report : container.getCategories()) {
          cContainer.add(new CReportContainer(report)); 
        }
        return cContainer;
      } 

      public ReturnObject print(CFinishedReportQuery query, IServerRequest.Browser browser) {
        // A new print controller is created on each call, so selections never carry over between
        // requests; the chosen report is added to its selection before printing.
        IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(query.getDataObject());  
        ((Set) ctrl.getSelection()).add(query.getIReport());    
        return ServerResponses.print(ctrl, browser); 
      }
        



}
