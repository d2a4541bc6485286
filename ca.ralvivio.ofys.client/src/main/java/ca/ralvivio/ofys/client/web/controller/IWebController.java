/*
 * Defines what a web controller gives the router: a route table, a direct request-to-result
 * action, and a cleanup hook.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;

public interface IWebController {
	ActionResult getAction(IServerRequest req);
	RouterFunction<?> getRoutes();
	void dispose();
}
