/*
 * Apache client retry handler that decides, after each failed execution, whether to try again: it
 * gives up past maxRetries, gives up at once on the listed exception types and on a sent request
 * marked with the disableStandardRetry header, and otherwise sleeps retryInterval on the calling
 * thread and allows the retry.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.HttpContext;

/**
 * IOException retry handler of the Apache client: up to maxRetries retries, retryInterval apart.
 * Timeouts, unknown hosts, refused connections and SSL errors are not retried. A request sent with
 * the header "disableStandardRetry: true" (WebBuilder.disableStandardRetry, for calls that must not
 * run twice on the server) is retried only when it never fully reached the server.
 */
public class RestfulClientHttpResquestRetryHandler implements HttpRequestRetryHandler {
	private static final Logger logger = Logger.getLogger(RestfulClientHttpResquestRetryHandler.class.getName());

	private final int maxRetries;
	private final long retryInterval;

	public RestfulClientHttpResquestRetryHandler(final int maxRetries, final long retryInterval, final TimeUnit timeUnit) {
		this.maxRetries = maxRetries;
		// Stored in milliseconds for Thread.sleep, so 2 with TimeUnit.SECONDS becomes 2000.
		this.retryInterval = timeUnit.toMillis(retryInterval);
	}

	@Override
	public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
		// executionCount is 1 after the first failure, so maxRetries 3 allows three retries, four
		// executions in all.
		if (executionCount > maxRetries) {
			return false;
		}
		// These fail at once rather than after maxRetries sleeps; InterruptedIOException also
		// covers socket timeouts.
		if (exception instanceof InterruptedIOException || exception instanceof UnknownHostException
				|| exception instanceof ConnectException || exception instanceof SSLException) {
			return false;
		}
		final HttpClientContext clientContext = HttpClientContext.adapt(context);
		final HttpRequest request = clientContext.getRequest();
		// isRequestSent is true once the whole request was written, so a marked call that may
		// already have run on the server is not sent again; unmarked requests are retried even
		// after being sent.
		if (request != null && isStandardRetryDisabled(request) && clientContext.isRequestSent()) {
			return false;
		}
		logger.log(Level.INFO, executionCount + " Retrying request "
				+ (request == null ? "" : request.getRequestLine().getUri()) + " after " + exception);
		try {
			// The sleep blocks the thread that runs the request.
			Thread.sleep(retryInterval);
		} catch (final InterruptedException e) {
			// The interrupt flag is set again so the caller can still see it, and no retry is
			// made.
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}

	private static boolean isStandardRetryDisabled(final HttpRequest request) {
		final Header header = request.getFirstHeader("disableStandardRetry");
		// The match ignores case, so "TRUE" also counts; any other value, or no header, leaves
		// standard retrying on.
		return header != null && "true".equalsIgnoreCase(header.getValue());
	}
}
