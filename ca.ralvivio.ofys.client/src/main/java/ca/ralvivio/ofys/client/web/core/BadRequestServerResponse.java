/*
 * Response carrying HTTP status 400, Bad Request, and nothing else.
 */
package ca.ralvivio.ofys.client.web.core;

public class BadRequestServerResponse extends BasicHttpResponse {

	public BadRequestServerResponse() {
		super(400);
	}

}
