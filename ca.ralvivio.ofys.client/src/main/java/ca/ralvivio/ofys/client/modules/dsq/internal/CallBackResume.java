package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DSQcallType;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

/**
 * Reduces a query callback to the exception's message text, the message, and a QueryResultResume.
 * That resume is built from the result and call type even when the result is null.
 */
public class CallBackResume {

	String exception;
	String message;
	QueryResultResume qrr;

	public CallBackResume(DsqCallback<QueryContinuationResult> dcb, DSQcallType dsqCallType) {

		this.exception = dcb.exception == null ? null : dcb.exception.getMessage();
		this.message = dcb.message;

		qrr = new QueryResultResume(dcb.result, dsqCallType);
	}
}
