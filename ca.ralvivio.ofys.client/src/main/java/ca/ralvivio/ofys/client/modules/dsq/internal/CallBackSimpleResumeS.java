package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

/**
 * Copies the exception message and callback message and stores NUI as given. boolResponse stays
 * null when the callback's result is null.
 */
public class CallBackSimpleResumeS {

	String exception;
	String message;

	Boolean boolResponse;
	String NUI;

	public CallBackSimpleResumeS(DsqCallback<Boolean> dcb, String NUI) {
		this.exception = dcb.exception == null ? null : dcb.exception.getMessage();
		this.message = dcb.message;

		if (dcb.result != null)
			boolResponse = dcb.result;

		this.NUI = NUI;
	}
}
