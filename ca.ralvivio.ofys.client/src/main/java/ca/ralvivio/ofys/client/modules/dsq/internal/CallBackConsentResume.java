package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

/**
 * Reduces a consent callback to the exception's message text, the callback message, and two flags.
 * A null result sets both flags to false rather than leaving them null.
 */
public class CallBackConsentResume {

	String exception;
	String message;

	Boolean hasAccepted;
	Boolean hasPastRefusal;

	public CallBackConsentResume(DsqCallback<CandidateConsentDirective> callback) {
		this.exception = callback.exception == null ? null : callback.exception.getMessage();
		this.message = callback.message;

		if (callback.result == null) {
			hasAccepted = false;
			hasPastRefusal = false;
		} else {
			hasAccepted = callback.result.hasAccepted();
			hasPastRefusal = callback.result.hasPastConsentRefusal();
		}
	}
}
