/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.io.Serializable;

/**
 * The JSON answer of the plain REST services (autolog, DX, keyset, SQL directory, log server):
 * {"errorIndicator": false, "errorMessage": null, "html": null, "struct": ...}. struct holds the result,
 * an object or a list of the element class named by the ResponseType.
 */
public class Response<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean errorIndicator;
	public String errorMessage;
	public String html;
	public T struct;
}
