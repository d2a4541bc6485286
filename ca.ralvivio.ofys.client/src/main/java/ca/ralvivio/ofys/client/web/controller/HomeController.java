/*
 * Serves the dashboard pages and lets a web-socket message ask the host application to open a web
 * address. The /dashboard route reads a "url" field from the socket's JSON data. If isWebUrl
 * accepts it, the application's UI plugin launches it and a success response is returned.
 * Otherwise the route returns the dashboard page from index. /quickView returns the external view.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.util1.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class HomeController extends AbstractWebController {

	public ActionResult index() {
		ActionResult res = new ActionResult("dashboard", "/index.html");
		
		return res;
	}

	public ActionResult external() {
		ActionResult res = new ActionResult("dashboard", "/resources/views/qv_external.html");
		return res;
	}

	@Override
	public RouterFunction<?> getRoutes() {
		return RouterFunctions.routes(
				RouterFunctions.route("/dashboard", req -> {
					String url = null;
					if(req.getWebSocketRequest() != null) {
						JsonAsMap data = req.getWebSocketRequest().getJsonData(JsonAsMap.class);
						url = data == null ? null : data.get("url", String.class);
					}
					
					url = StringUtils.defaultString(url);
					if(isWebUrl(url)) {
						Application.get().getApplicationUiPlugin().programLaunch(url);
						return ServerResponses.SUCCESS();
					} else {
						return index();
					}
				}, ActionResult.class),
				RouterFunctions.route("/quickView", req -> external(), ActionResult.class)
				);
	}

	/**
	 * Returns true only for a string that parses as a URI with an http or https scheme (in any
	 * case) and a host. A relative path such as "/index.html" has no scheme and gives false, and
	 * so does a parse failure.
	 */
	private static boolean isWebUrl(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
