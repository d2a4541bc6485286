/*
 * Forwards DSQ callback results for one patient to the web client. Each browserCallback wraps its
 * arguments in a JSonObjectResponse, nests that in a CDsqResponse named "dsqResponse" and pushes
 * it as JSON on channel "dsq.response.update". getPatient reads the patient from the application
 * cache.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class LegacyDsqControllerWeb { 

	protected final Integer idPatient;
	private IWebSocketChannel wsChannel;

	/**
	 * Both arguments are required; a null throws NullPointerException naming the argument.
	 */
	public LegacyDsqControllerWeb(final Integer idPatient, final IWebSocketChannel channel) {
		if (idPatient == null) {
			throw new NullPointerException("idPatient");
		}
		this.idPatient = idPatient;
		if (channel == null) {
			throw new NullPointerException("channel");
		}
		this.wsChannel = channel;
	}

	public IPatient getPatient() {
		return Application.get().getCache().getPatientCache().get(this.idPatient);
	}

	public String browserCallback(final String sourceMethod, final Object callback, final String html) {
		return browserCallback(sourceMethod, callback, html, null);
	}

	public String browserCallback(final String sourceMethod, final Object callback, final String html, 
			final String context) {
		JSonObjectResponse res = new JSonObjectResponse(sourceMethod, callback, html, context);
		ServerResponses.sendJsonToClient(this.wsChannel, "dsq.response.update", new CDsqResponse("dsqResponse", res));		
			// Always returns null; the answer travels over the WebSocket instead.
			return null;
	}
}
