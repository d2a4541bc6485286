/*
 * Response contract whose only requirement is the HTTP status to send.
 */
package ca.ralvivio.ofys.client.web.core;

public interface IServerResponse {

	int getHttpStatus();

}
