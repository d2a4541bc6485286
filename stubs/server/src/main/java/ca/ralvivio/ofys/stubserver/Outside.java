/*
 * Stand-in for outside services the records server relays and that cannot be had here (not part of
 * this program): the AI service (IaAccessor), the provincial immunization registry
 * (InspqImmunizationAccessor), the provincial request forms (ApssAccessor, ProxyAccessor), CNESST
 * (CnesstAccessor), the reports site (LoginAccessor metabase calls), RxVigilance and RAMQ's sign-in
 * (RTSSOAuthAccessor). Lists of what such a service would have sent are empty; a call that needs the
 * service answers that it is not available; a sign-in is refused.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

final class Outside implements Part
{
	/** An answer sent as an HTTP page (its status, text/html) instead of a ReturnObject. */
	static final class Page
	{
		final int code;
		final String html;

		Page(final int code, final String html)
		{
			this.code = code;
			this.html = html;
		}
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		final String accessor = endpoint.substring(0, endpoint.indexOf('/'));
		switch (endpoint)
		{
			case "IaAccessor/listGeneratedNote":
			case "ApssAccessor/listFormId":
			case "ApssAccessor/listRequestByPatient":
			case "ApssAccessor/findCrdsForms":
			case "LoginAccessor/metabaseQuestion":
				// Nothing was ever received from the service.
				return ok(new ArrayList<>());
			case "RTSSOAuthAccessor/obtainAccessTokenWithAuthCode":
			case "LoginAccessor/newMetabaseTokenQuestion":
			case "LoginAccessor/newRxVigilanceToken":
				return error("Connexion refusée : " + service(accessor, endpoint) + " n'est pas joignable depuis cette installation");
			case "ProxyAccessor/get":
			case "ProxyAccessor/post":
				// The program's Jetty relays this answer's status, type and body to the page that asked.
				final String message = service(accessor, endpoint) + " n'est pas disponible : " + Records.string(body, "path");
				return ok(new Page(503, "<html><head><meta charset=\"UTF-8\"><title>503</title></head><body><p>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>"));
			case "RTSSOAuthAccessor/logOut":
			case "InspqImmunizationAccessor/signOut":
				return ok(null);
			default:
				switch (accessor)
				{
					case "IaAccessor":
					case "InspqImmunizationAccessor":
					case "ApssAccessor":
					case "ProxyAccessor":
					case "CnesstAccessor":
					case "RTSSOAuthAccessor":
						return error(service(accessor, endpoint) + " n'est pas disponible : " + endpoint);
					default:
						return null;
				}
		}
	}

	private static String service(final String accessor, final String endpoint)
	{
		switch (accessor)
		{
			case "IaAccessor":
				return "Le service d'IA";
			case "InspqImmunizationAccessor":
				return "Le registre de vaccination du Québec";
			case "ApssAccessor":
			case "ProxyAccessor":
				return "Le service des demandes provinciales (CRDS)";
			case "CnesstAccessor":
				return "La CNESST";
			case "RTSSOAuthAccessor":
				return "L'authentification de la RAMQ";
			default:
				return endpoint.contains("Metabase") ? "Le site des rapports" : "RxVigilance";
		}
	}
}
