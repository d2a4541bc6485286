package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

/**
 * Receives the outcome of a consent lookup. The web controller's implementation returns the string
 * produced by browserCallback.
 */
public interface ConsentControllerCallback {
	public String getConsent(DsqCallback<CandidateConsentDirective> callback);
}
