package ca.ralvivio.ofys.client.modules.dsq.internal;

/**
 * Carries a DSQ callback payload to the browser: source method name, response object, HTML
 * fragment and an optional context, which stays null with the three-argument constructor.
 */
public class JSonObjectResponse {
	String name;
	Object response;
	String html;
	String context;
	
	public JSonObjectResponse(final String name, final Object response, final String html) {
		this.name = name;
		this.response = response;
		this.html=html;
	}

	public JSonObjectResponse(final String name, final Object response, final String html, final String context) {
		this.name = name;
		this.response = response;
		this.html = html;
		this.context = context;
	}
}
