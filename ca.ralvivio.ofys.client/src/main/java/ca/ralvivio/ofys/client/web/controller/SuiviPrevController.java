/*
 * Serves the dashboard's suivi-prev data to the web client. Read routes call
 * SuiviPrevSyncAccessorClient, wrap each returned X data object in its matching C model and answer
 * with JSON. Save routes deserialize a C model from the POST body, unwrap it with x(), save it
 * through the same accessor and replace the saved X object in the ReturnObject with a fresh C
 * model. Updates from the notification system for professional and patient suivi-prev objects are
 * pushed to the client that the notification names. A single accessor instance is shared by every
 * route and handler.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummarySuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPat;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPatDone;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevProf;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientSuiviPrevText;
import ca.ralvivio.ofys.ui.dashboard.accessor.SuiviPrevSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CClientSuiviPrevText;
import ca.ralvivio.ofys.ui.dashboard.models.CSuiviPrev;
import ca.ralvivio.ofys.ui.dashboard.models.CSuiviPrevPat;
import ca.ralvivio.ofys.ui.dashboard.models.CSuiviPrevPatDone;
import ca.ralvivio.ofys.ui.dashboard.models.CSuiviPrevProf;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SuiviPrevController extends AbstractWebController {
    private static final Logger logger = Logger.getLogger(SuiviPrevController.class.getName());
    /**
     * Created with the controller and reused by every read and save below.
     */
    private SuiviPrevSyncAccessorClient suiviPrevAccessor = new SuiviPrevSyncAccessorClient();


    public SuiviPrevController() {
        // Registering in the constructor means pushes start as soon as the controller exists;
        // without it handleNotification would never be called and clients would get no live
        // updates.
        this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }


    /**
     * Dispatches on the runtime type of the changed object: an XSuiviPrevProf goes out under the
     * key suiviprev.prof and an XSuiviPrevPat under suiviprev.pat, each as its C model; any other
     * type is ignored without error.
     */
    private void  handleNotification(DataObjectUpdatedNotification notification) throws Exception {
        IDataObject obj = notification.getObject();
        if(obj instanceof  XSuiviPrevProf) {
            XSuiviPrevProf x = (XSuiviPrevProf) obj;
            CSuiviPrevProf c = new CSuiviPrevProf(x);
            ServerResponses.sendJsonToClient(notification.getClientId(), "suiviprev.prof", c);
        }
        else {
            if (obj instanceof  XSuiviPrevPat) {
                XSuiviPrevPat x = (XSuiviPrevPat) obj;
                CSuiviPrevPat c = new CSuiviPrevPat(x);
                ServerResponses.sendJsonToClient(notification.getClientId(), "suiviprev.pat", c);
            }
        }
    }

    /**
     * Each save overload follows one pattern: save the unwrapped X object, then, if the
     * ReturnObject carries a result, replace it with the matching C model so the JSON reply uses
     * the client's shape; a null result is returned untouched.
     */
    private ReturnObject save(CSuiviPrevProf spp) {
        ReturnObject answer = suiviPrevAccessor.save(spp.x());
        // The cast expects the accessor to hand back the same X type it was given; any other
        // non-null type would raise ClassCastException here.
        XSuiviPrevProf x = (XSuiviPrevProf) answer.getObj();
        if (x != null) {
            CSuiviPrevProf c = new CSuiviPrevProf(x);
            answer.setObj(c);
        }
        return answer;

    }

    /**
     * Same pattern for the client text preferences posted to /saveAdminRappelAutoText.
     */
    private ReturnObject save(CClientSuiviPrevText spp) {
        ReturnObject answer = suiviPrevAccessor.save(spp.x());
        XClientSuiviPrevText x = (XClientSuiviPrevText) answer.getObj();
        if (x != null) {
            CClientSuiviPrevText c = new CClientSuiviPrevText(x);
            answer.setObj(c);
        }
        return answer;

    }

    /**
     * Same pattern for patient entries; the overload is picked at compile time from the static
     * type the route lambda deserializes into.
     */
    private ReturnObject save(CSuiviPrevPat cs) {
        ReturnObject answer = suiviPrevAccessor.save(cs.x());
        XSuiviPrevPat x = (XSuiviPrevPat) answer.getObj();
        if (x != null) {
            CSuiviPrevPat c = new CSuiviPrevPat(x);
            answer.setObj(c);
        }
        return answer;
    }

    /**
     * Same pattern for completed patient entries from /saveSuiviPatDone.
     */
    private ReturnObject save(CSuiviPrevPatDone cs) {
        ReturnObject answer = suiviPrevAccessor.save(cs.x());
        XSuiviPrevPatDone x = (XSuiviPrevPatDone) answer.getObj();
        if (x != null) {
            CSuiviPrevPatDone c = new CSuiviPrevPatDone(x);
            answer.setObj(c);
        }
        return answer;
    }

    @Override
    public RouterFunction<?> getRoutes() {
        // Nested route groups combine their prefixes, so profSuiviPrev answers under
        // /dashboard/suiviprev/ws/profSuiviPrev. routeAction handlers build their own
        // ActionResult, while the routeReturnObject lambdas return the ReturnObject from save.
        return RouterFunctions.routes("/dashboard",
            RouterFunctions.routes("/suiviprev/ws",
                RouterFunctions.routeAction("/baseSuiviPrev", this::baseSuiviPrev),
                RouterFunctions.routeAction("/clientSuiviPrevText", this::clientSuiviPrevText),
                RouterFunctions.routeAction("/profSuiviPrev", this::profSuiviPrev),
                RouterFunctions.routeAction("/patSuiviPrev", this::patSuiviPrev),
                RouterFunctions.routeAction("/patDoneSuiviPrev", this::patDoneSuiviPrev),
                RouterFunctions.routeAction("/suiviPrevPatProf", this::suiviPrevByPatProf),
                RouterFunctions.routeReturnObject("/saveSuiviProf", req -> {
                    // Deserializing to CSuiviPrevProf is what selects save(CSuiviPrevProf);
                    // changing the class here changes which overload runs.
                    CSuiviPrevProf c = req.getPostBody(CSuiviPrevProf.class);
                    return save(c);
                }),
                RouterFunctions.routeReturnObject("/saveSuiviPat", req -> {
                    CSuiviPrevPat c = req.getPostBody(CSuiviPrevPat.class);
                    return save(c);
                }),
                RouterFunctions.routeReturnObject("/saveAdminRappelAutoText", req -> {
                    CClientSuiviPrevText c = req.getPostBody(CClientSuiviPrevText.class);
                    return save(c);
                }),
                RouterFunctions.routeReturnObject("/saveSuiviPatDone", req -> {
                    CSuiviPrevPatDone c = req.getPostBody(CSuiviPrevPatDone.class);
                    return save(c);
                })
            )
        );
    }

    /**
     * When the accessor returns null, the reply is JSON for null rather than an empty list, so
     * callers must tell the two apart; every list handler in this class does the same.
     */
    private ActionResult baseSuiviPrev(IServerRequest req) {
        List<XSuiviPrev> lstX = this.suiviPrevAccessor.getAllSuiviPrev();

        if (lstX != null) {
            List<CSuiviPrev> lstC = new ArrayList<>();
            for(XSuiviPrev x : lstX )
            {
                lstC.add(new CSuiviPrev(x));
            }
            return ServerResponses.toJsonActionResult(lstC);
        }
        else
        {
            return ServerResponses.toJsonActionResult(null);
        }
    }

    private ActionResult clientSuiviPrevText(IServerRequest req) {
        List<XClientSuiviPrevText> lstX = this.suiviPrevAccessor.getAllClientSuiviPrevText();

        if (lstX != null) {
            List<CClientSuiviPrevText> lstC = new ArrayList<>();
            for(XClientSuiviPrevText x : lstX )
            {
                lstC.add(new CClientSuiviPrevText(x));
            }
            return ServerResponses.toJsonActionResult(lstC);
        }
        else
        {
            return ServerResponses.toJsonActionResult(null);
        }
    }

    private ActionResult profSuiviPrev(IServerRequest req) {
        // The professional id comes through the required-parameter accessor and is passed as is to
        // getAllSuiviPrevProf.
        Integer id = req.getRequiredQueryParam("idProf", Integer.class);

        List<XSuiviPrevProf> lstX = this.suiviPrevAccessor.getAllSuiviPrevProf(id);
        if (lstX != null) {
            List<CSuiviPrevProf> lstC = new ArrayList<>();
            for(XSuiviPrevProf x : lstX )
            {
                lstC.add(new CSuiviPrevProf(x));
            }
            return ServerResponses.toJsonActionResult(lstC);
        }
        else
        {
            return ServerResponses.toJsonActionResult(null);
        }
    }

    private ActionResult patSuiviPrev(IServerRequest req) {
        Integer id = req.getRequiredQueryParam("idPat", Integer.class);

        // Looks up entries by patient id; the wrapping loop mirrors baseSuiviPrev.
        List<XSuiviPrevPat> lstX = this.suiviPrevAccessor.getByPatient(id);
        if (lstX != null) {
            List<CSuiviPrevPat> lstC = new ArrayList<>();
            for(XSuiviPrevPat x : lstX )
            {
                lstC.add(new CSuiviPrevPat(x));
            }
            return ServerResponses.toJsonActionResult(lstC);
        }
        else
        {
            return ServerResponses.toJsonActionResult(null);
        }
    }

    private ActionResult patDoneSuiviPrev(IServerRequest req) {
        Integer id = req.getRequiredQueryParam("idPat", Integer.class);

        // Completed entries are fetched by the same idPat parameter, but through a separate
        // accessor call from patSuiviPrev.
        List<XSuiviPrevPatDone> lstX = this.suiviPrevAccessor.getAllSuiviPrevPatDone(id);
        if (lstX != null) {
            List<CSuiviPrevPatDone> lstC = new ArrayList<>();
            for(XSuiviPrevPatDone x : lstX )
            {
                lstC.add(new CSuiviPrevPatDone(x));
            }
            return ServerResponses.toJsonActionResult(lstC);
        }
        else
        {
            return ServerResponses.toJsonActionResult(null);
        }
    }

    private ActionResult suiviPrevByPatProf(IServerRequest req) {
        // Unlike the other handlers, both ids are checked here with hasQueryParam, and a request
        // lacking either gets an ERROR reply instead of reaching the accessor.
        if (req.hasQueryParam("idPat") && req.hasQueryParam("idProf")) {
            int idPat = req.getQueryParam("idPat", Integer.class);
            int idProf = req.getQueryParam("idProf", Integer.class);
            // The accessor already returns CSummarySuiviPrev summaries, so no X-to-C conversion
            // loop is needed before serializing.
            List<CSummarySuiviPrev> x = this.suiviPrevAccessor.findSuivPrevByPatientAndProf(idPat, idProf);
            if (x != null) {
                return ServerResponses.toJsonActionResult(x);
            }
            else
            {
                return ServerResponses.toJsonActionResult(null);
            }
        }
        else
        {
            return ServerResponses.ERROR("Invalid arguments. Missing required parameters.");
        }
    }

}
