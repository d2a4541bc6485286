/*
 * Response that carries only an HTTP status code, fixed at construction with no range check.
 */
package ca.ralvivio.ofys.client.web.core;

public class BasicHttpResponse implements IServerResponse {

	private int httpStatus;

	public BasicHttpResponse(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	@Override
	public int getHttpStatus() {
		return httpStatus;
	}

}
