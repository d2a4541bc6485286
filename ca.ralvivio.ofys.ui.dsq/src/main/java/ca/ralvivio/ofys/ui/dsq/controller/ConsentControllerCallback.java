/*
 * Receives the outcome of each consent lookup, carrying a directive, a message or an exception.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface ConsentControllerCallback {
	String getConsent (DsqCallback<CandidateConsentDirective> result) ;
}
