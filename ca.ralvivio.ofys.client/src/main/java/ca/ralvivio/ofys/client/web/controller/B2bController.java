/*
 * Exposes patient B2B operations under /dashboard. Two POST routes send or save a posted model,
 * and two GET-or-WS routes look up an inscription by the required query parameter nam. Every
 * handler delegates to the B2B accessor and declares ReturnObject, so the base class wraps its
 * result as JSON. Before returning, send and save replace server-side X objects in the result with
 * their client-side C counterparts.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.routes.GetOrWsPredicate;
import ca.ralvivio.ofys.client.web.core.routes.POSTPredicate;
import ca.ralvivio.ofys.client.web.core.routes.PathPredicate;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientB2b;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientB2bModif;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientB2bModifResponse;

public class B2bController extends AbstractWebController {

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes("/dashboard",
                RouterFunctions.route(new POSTPredicate("/b2b/send", PathPredicate.PathStrategy.EXACT), this::send, ReturnObject.class),
                RouterFunctions.route(new POSTPredicate("/b2b/save", PathPredicate.PathStrategy.EXACT), this::save, ReturnObject.class),
                RouterFunctions.route(new GetOrWsPredicate("/b2b/verifyInscription", PathPredicate.PathStrategy.EXACT) ,this::verifyInscription, ReturnObject.class),
                RouterFunctions.route(new GetOrWsPredicate("/b2b/getInscriptionBasicInfos", PathPredicate.PathStrategy.EXACT) ,this::getInscriptionBasicInfos, ReturnObject.class)
        );
    }

    private ReturnObject send(IServerRequest request) {

        CPatientB2bModif modif = request.getPostBody(CPatientB2bModif.class);
        // The posted client model is converted to its data object with x() before the accessor
        // receives it.
        ReturnObject res = Application.get().getDataAccessors().getB2BAccessor().execute(modif.x());
        // Any other object, including null, is left in the result unchanged, so the client sees
        // whatever the accessor produced.
        if (res.getObj() instanceof XPatientB2bModifResponse) {
            CPatientB2bModifResponse response = new CPatientB2bModifResponse((XPatientB2bModifResponse) res.getObj());
            res.setObj(response);
        }
        return res;
    }

    private ReturnObject save(IServerRequest request) {
        CPatientB2b modif = request.getPostBody(CPatientB2b.class);

        XPatientB2b x = modif.x();
        // The object is replaced by a CPatient only when the result and its status are non-null,
        // the status is OK and the object is an XPatient. A failed or partial save keeps the
        // accessor's original object.
        ReturnObject res = Application.get().getDataAccessors().getB2BAccessor().save(x, true);
        if (res != null
                && res.getStatus() != null
                && res.getObj() instanceof XPatient
                && res.getStatus().isOK()) {
            res.setObj(new CPatient((XPatient) res.getObj()));
        }
        return res;
    }

    private ReturnObject verifyInscription(IServerRequest request) {
        String nam = request.getRequiredQueryParam("nam");
        // Reads the same nam parameter as getInscriptionBasicInfos; only the accessor method
        // called differs.
        return Application.get().getDataAccessors().getB2BAccessor().verify(nam);
    }

    private ReturnObject getInscriptionBasicInfos(IServerRequest request) {
        String nam = request.getRequiredQueryParam("nam");
        return Application.get().getDataAccessors().getB2BAccessor().getInscriptionBasicInfos(nam);
    }


}
