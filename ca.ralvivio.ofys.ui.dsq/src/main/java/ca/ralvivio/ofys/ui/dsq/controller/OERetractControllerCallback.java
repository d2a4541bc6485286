/*
 * Declares a callback that takes a prescription and reports a Boolean outcome through a
 * DsqCallback.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface OERetractControllerCallback {
	public void retract(NIU_PRESCRIPTION prescription, DsqCallback<Boolean> result);
}
