/*
 * An Apache HttpClient retry handler that keeps the standard retry rules and also retries when the
 * failure is an HttpResponseException with status 503. retryRequest first asks the parent handler,
 * then applies the 503 rule, logs the attempt and returns the decision.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class StandardAnd503HttpRequestRetryHandler extends StandardHttpRequestRetryHandler {
	private static final Logger logger = Logger.getLogger(StandardAnd503HttpRequestRetryHandler.class.getName());
	/**
	 * Set and read through its accessors only; retryRequest does not use it.
	 */
	private long delayBeforeRetry;
	public StandardAnd503HttpRequestRetryHandler() {
		super();
	}
	public StandardAnd503HttpRequestRetryHandler(int retryCount, boolean requestSentRetryEnabled) {
		super(retryCount, requestSentRetryEnabled);
	}

	
	
	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = super.retryRequest(exception, executionCount, context);
		// The 503 case is checked only when the standard handler declined. It is limited by
		// the same retry count.
		if (!retry && executionCount <= getRetryCount() && exception instanceof HttpResponseException) {
			// With a retry count of 3, a 503 on execution 3 is retried, while a 503 on execution 4
			// is not.
			HttpResponseException httpResponseException = (HttpResponseException) exception;
			if (httpResponseException.getStatusCode() == 503) {
				retry = true;
			}
		}
		final HttpClientContext clientContext = HttpClientContext.adapt(context);
        final HttpRequest request = clientContext.getRequest();
        // This message is logged on every call, whatever the decision.
        logger.info(executionCount + " Retrying request " + request.getRequestLine().getUri());
		
		
		return retry;
	}
	
	public long getDelayBeforeRetry() {
		return this.delayBeforeRetry;
	}
	public void setDelayBeforeRetry(long delayBeforeRetry) {
		this.delayBeforeRetry = delayBeforeRetry;
	}

}
