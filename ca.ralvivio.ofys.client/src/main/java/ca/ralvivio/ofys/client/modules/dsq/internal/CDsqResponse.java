package ca.ralvivio.ofys.client.modules.dsq.internal;

/**
 * Pairs a method name with a JSON response object. className always holds this class's simple
 * name.
 */
public class CDsqResponse {

	public String className = CDsqResponse.class.getSimpleName();

	public String method;
	public JSonObjectResponse response;

	public CDsqResponse(String method, JSonObjectResponse response) {
		super();
		this.method = method;
		this.response = response;
	}
}
