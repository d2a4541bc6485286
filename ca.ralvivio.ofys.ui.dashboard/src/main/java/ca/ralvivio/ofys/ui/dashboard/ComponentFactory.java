/*
 * Builds ActionResult values that route a request to the static 404 or 500 error pages, carrying a
 * data map for the page to use.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.web.core.ActionResult;

import java.util.HashMap;
import java.util.Map;

public final class ComponentFactory {
	
	
	/**
	 * Result pointing to the 404 error page.
	 */
	public static ActionResult NotFound(Map<String, Object> data) {
		ActionResult notFound = new ActionResult("not_found", "/Error/404.html", data);		
		return notFound;
	}
	
	/**
	 * Result pointing to the 500 error page.
	 */
	public static ActionResult ErrorOccured(Map<String, Object> data) {
		ActionResult error = new ActionResult("error_occured", "/Error/500.html", data);		
		return error;
	}
	
	/**
	 * Convenience form that puts uri and message into a new map under the keys "uri" and "msg"
	 * before building the same 500 result.
	 */
	public static ActionResult ErrorOccured(String uri, String message) {
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("uri", uri);
		data.put("msg", message);
		
		ActionResult error = new ActionResult("error_occured", "/Error/500.html", data);		
		return error;
	}
}
