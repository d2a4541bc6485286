package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

/**
 * Copies the exception message and callback message. boolResponse is set only when the result is a
 * Boolean, and otherwise stays null.
 */
class CallBackSimpleResume {

	String exception;
	String message;

	Boolean boolResponse;

	public CallBackSimpleResume(DsqCallback<?> dcb) {
		this.exception = dcb.exception == null ? null : dcb.exception.getMessage();
		this.message = dcb.message;

		if (dcb.result != null && dcb.result instanceof Boolean)
			boolResponse = (Boolean) dcb.result;
	}
}
