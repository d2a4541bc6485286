/*
 * Adapts the consent controller to the web page by giving it a callback that sends the result over
 * the channel under the method name getConsent. The callback logs and clears any exception, then
 * sends a CallBackConsentResume along with HTML formatted from any past refusal. Errors thrown
 * while starting the lookup are routed into that same callback, so the page receives a reply
 * either way.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.SqimHtmlFormatter;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsentControllerWeb extends LegacyDsqControllerWeb {

	private final static Logger logger = Logger.getLogger(ConsentControllerWeb.class.getName());

	private ConsentController controller;

	public ConsentControllerWeb(Integer idPatient, IWebSocketChannel channel) {

		super(idPatient, channel);

		this.controller = new ConsentController(idPatient, new ConsentControllerCallback() {

			@Override
			public String getConsent(DsqCallback<CandidateConsentDirective> callback) {

				if (callback.exception != null) {
					logger.log(Level.SEVERE, "Error", callback.exception);
					// Clearing the exception after logging means CallBackConsentResume records a
					// null exception text. The page gets the message but not the exception's
					// message.
					callback.exception = null;
				}

				// The formatter is called with callback.result, which may be null when the lookup
				// failed or was skipped.
				return browserCallback("getConsent", new CallBackConsentResume(callback),
						SqimHtmlFormatter.formatPastConsentRefusal(callback.result));
			}

		});
	}

	public void getConsent() {
		try {
			controller.getConsent();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getting discharge care detail", e);

			// Builds a callback with no result, the localized unexpected-error text and the caught
			// exception. The listener above logs the exception again and then clears it before
			// sending.
			DsqCallback<CandidateConsentDirective> callback = new DsqCallback<>(null,
					Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), e);

			controller.getCallback().getConsent(callback);
		}
	}

}
