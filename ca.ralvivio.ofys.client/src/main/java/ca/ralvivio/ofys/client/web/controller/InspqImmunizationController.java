/*
 * Serves the immunization registry pages: getRoutes ties each path under the prefix to one
 * handler, and each handler reads its arguments from the request, calls the matching method of the
 * immunization accessor and returns that accessor's ReturnObject as it is. Lookups take their ids
 * and criteria as query parameters; record writes take a typed JSON body plus the patient id. The
 * controller holds no request state, so the handlers do not depend on each other or on call order.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.IInspqImmunizationAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqCondition;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationDelete;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationOverride;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationProfileArg;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationSettoforecaststatus;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqRefusal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

/**
 * Web routes of the provincial immunization registry, under /dashboard/inspq/immunization: one
 * route per IInspqImmunizationAccessor call, named after it. Ids and search criteria come as query
 * parameters (the patient as "idPatient"), records as the JSON post body; valueSetGet passes every
 * query parameter but "domain" on as the value-set parameters. The registry needs the user's RTSS
 * access token; signOut ends it through RTSSOAuthController.
 */
public class InspqImmunizationController extends AbstractWebController {

	/**
	 * Used only by signOut; no other handler touches it.
	 */
	private final RTSSOAuthController rtssoAuthController;

	public InspqImmunizationController(RTSSOAuthController rtssoAuthController) {
		this.rtssoAuthController = rtssoAuthController;
	}

	/**
	 * The accessor is looked up anew on every request, so handlers always use the one the
	 * application holds at that moment.
	 */
	private IInspqImmunizationAccessor accessor() {
		return Application.get().getDataAccessors().getInspqImmunizationRecordsAccessor();
	}

	@Override
	public RouterFunction<?> getRoutes() {
		// Paths are joined to the prefix, so "/medicationGet" is served at
		// "/dashboard/inspq/immunization/medicationGet"; a new handler needs an entry here to be
		// reachable.
		return RouterFunctions.routes("/dashboard/inspq/immunization",
				RouterFunctions.routeReturnObject("/patientImmunizationProfile", this::patientImmunizationProfile),
				RouterFunctions.routeReturnObject("/medicationGet", this::medicationGet),
				RouterFunctions.routeReturnObject("/locationSearch", this::locationSearch),
				RouterFunctions.routeReturnObject("/locationGet", this::locationGet),
				RouterFunctions.routeReturnObject("/practitionerSearch", this::practitionerSearch),
				RouterFunctions.routeReturnObject("/practitionerGet", this::practitionerGet),
				RouterFunctions.routeReturnObject("/valueSetGet", this::valueSetGet),
				RouterFunctions.routeReturnObject("/immunizationGet", this::immunizationGet),
				RouterFunctions.routeReturnObject("/immunizationAdd", this::immunizationAdd),
				RouterFunctions.routeReturnObject("/immunizationModify", this::immunizationModify),
				RouterFunctions.routeReturnObject("/immunizationDelete", this::immunizationDelete),
				RouterFunctions.routeReturnObject("/immunizationOverride", this::immunizationOverride),
				RouterFunctions.routeReturnObject("/immunizationSettoforecast", this::immunizationSettoforecast),
				RouterFunctions.routeReturnObject("/conditionGet", this::conditionGet),
				RouterFunctions.routeReturnObject("/conditionAdd", this::conditionAdd),
				RouterFunctions.routeReturnObject("/conditionModify", this::conditionModify),
				RouterFunctions.routeReturnObject("/refusalGet", this::refusalGet),
				RouterFunctions.routeReturnObject("/refusalAdd", this::refusalAdd),
				RouterFunctions.routeReturnObject("/refusalModify", this::refusalModify),
				RouterFunctions.routeReturnObject("/signOut", this::signOut));
	}

	/**
	 * Every immunization, condition and refusal handler gets the patient from here, so those
	 * routes all need idPatient as an integer query parameter; the profile route and the lookups
	 * do not use it.
	 */
	private Integer idPatient(IServerRequest req) {
		return req.getRequiredQueryParam("idPatient", Integer.class);
	}

	private ReturnObject patientImmunizationProfile(IServerRequest req) {
		// The profile arguments come only from the post body; no query parameter is read.
		return accessor().patientImmunizationProfile(req.getPostBody(XInspqImmunizationProfileArg.class));
	}

	private ReturnObject medicationGet(IServerRequest req) {
		return accessor().medicationGet(req.getRequiredQueryParam("code"));
	}

	private ReturnObject locationSearch(IServerRequest req) {
		// Both search criteria are optional and are passed on as getQueryParam returns them,
		// absent ones included.
		return accessor().locationSearch(req.getQueryParam("identifier"), req.getQueryParam("city"));
	}

	private ReturnObject locationGet(IServerRequest req) {
		return accessor().locationGet(req.getRequiredQueryParam("id"));
	}

	private ReturnObject practitionerSearch(IServerRequest req) {
		// The three practitioner criteria are optional, as in locationSearch.
		return accessor().practitionerSearch(req.getQueryParam("identifier"), req.getQueryParam("postalCode"),
				req.getQueryParam("qualification"));
	}

	private ReturnObject practitionerGet(IServerRequest req) {
		return accessor().practitionerGet(req.getRequiredQueryParam("id"));
	}

	private ReturnObject valueSetGet(IServerRequest req) {
		// domain is required and kept out of the rest, so "?domain=X&lang=fr" passes X as the
		// domain and only lang=fr as value-set parameters.
		final String domain = req.getRequiredQueryParam("domain");
		return accessor().valueSetGet(domain,
				req.getQueryParams().entrySet().stream().filter(e -> !"domain".equals(e.getKey())));
	}

	private ReturnObject immunizationGet(IServerRequest req) {
		// Reads take the record id as a query parameter together with the patient.
		return accessor().immunizationGet(req.getRequiredQueryParam("id"), idPatient(req));
	}

	private ReturnObject immunizationAdd(IServerRequest req) {
		// Add and modify send the same record class in the body; the accessor method chosen tells
		// them apart.
		return accessor().immunizationAdd(req.getPostBody(XInspqImmunization.class), idPatient(req));
	}

	private ReturnObject immunizationModify(IServerRequest req) {
		return accessor().immunizationModify(req.getPostBody(XInspqImmunization.class), idPatient(req));
	}

	private ReturnObject immunizationDelete(IServerRequest req) {
		// Deletion takes its own body object, not an id query parameter.
		return accessor().immunizationDelete(req.getPostBody(XInspqImmunizationDelete.class), idPatient(req));
	}

	private ReturnObject immunizationOverride(IServerRequest req) {
		return accessor().immunizationOverride(req.getPostBody(XInspqImmunizationOverride.class), idPatient(req));
	}

	private ReturnObject immunizationSettoforecast(IServerRequest req) {
		return accessor().immunizationSettoforecast(req.getPostBody(XInspqImmunizationSettoforecaststatus.class),
				idPatient(req));
	}

	private ReturnObject conditionGet(IServerRequest req) {
		return accessor().conditionGet(req.getRequiredQueryParam("id"), idPatient(req));
	}

	private ReturnObject conditionAdd(IServerRequest req) {
		return accessor().conditionAdd(req.getPostBody(XInspqCondition.class), idPatient(req));
	}

	private ReturnObject conditionModify(IServerRequest req) {
		return accessor().conditionModify(req.getPostBody(XInspqCondition.class), idPatient(req));
	}

	private ReturnObject refusalGet(IServerRequest req) {
		return accessor().refusalGet(req.getRequiredQueryParam("id"), idPatient(req));
	}

	private ReturnObject refusalAdd(IServerRequest req) {
		return accessor().refusalAdd(req.getPostBody(XInspqRefusal.class), idPatient(req));
	}

	private ReturnObject refusalModify(IServerRequest req) {
		return accessor().refusalModify(req.getPostBody(XInspqRefusal.class), idPatient(req));
	}

	private ReturnObject signOut(IServerRequest req) {
		// The whole request goes to RTSSOAuthController, which ends the access token the registry
		// calls need.
		return rtssoAuthController.signOut(req);
	}
}
