/*
 * Turns one request into an ActionResult; any exception is left for the caller to handle.
 */
package ca.ralvivio.ofys.client.web.core;

public interface IServerRequestHandler {

	ActionResult handle(IServerRequest request) throws Exception;

}
