/*
 * Decides whether HttpClient should resend a request after a 502, 503 or 429 response, and how
 * long to wait before doing so. retryRequest stores the wait in a per-thread value, and
 * getRetryInterval then returns it, so the two calls must come in that order on the same thread.
 * For a 429, a numeric Retry-After header given in seconds is honoured. Retrying on 429 can be
 * turned off with a JVM system property.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.protocol.HttpContext;

public class RestfulClientServiceUnavailableRetryStrategy implements ServiceUnavailableRetryStrategy {

    /**
     * Kept per thread, so concurrent requests sharing this strategy each see the interval chosen
     * for their own last response.
     */
    private final ThreadLocal<Long> retryInterval;
    private final int maxRetries;
    private final long defaultRetryInterval;
    private final boolean disableRetryRequestOnHttp429;

    /**
     *
     * @param maxRetries           maxNumber of retries
     * @param defaultRetryInterval default retry interval
     * @param timeUnit             timeunit for the defaultRetryInterval
     */
    public RestfulClientServiceUnavailableRetryStrategy(final int maxRetries, final long defaultRetryInterval,
            final TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.defaultRetryInterval = timeUnit.toMillis(defaultRetryInterval);
        this.retryInterval = ThreadLocal.withInitial(() -> defaultRetryInterval);
        // Boolean.getBoolean reads a system property and is true only when the property is set to
        // the text true.
        this.disableRetryRequestOnHttp429 = Boolean
                .getBoolean("RestfulClientHttpResquestRetryHandler.disableRetryRequestOnHttp429");
    }

    /**
     *
     * @return the time to wait before a retry in milliseconds
     */
    public long getRetryInterval() {
        return retryInterval.get();
    }

    @Override
    public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
        // executionCount is the number of attempts made so far. With maxRetries 5, attempts 1 to 5
        // may be retried, and the sixth response is returned as it is.
        if (executionCount > maxRetries) {
            return false;
        }

        final int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == 503) {
            this.retryInterval.set(defaultRetryInterval);
            return true;
        } else if (statusCode == 502) {
		            this.retryInterval.set(defaultRetryInterval);
		            return true;          	
        } 
        else if (!disableRetryRequestOnHttp429 && statusCode == 429) {

            // Retry-After may or may not be a date
            if (response.containsHeader("Retry-After")) {
                try {
                    // A Retry-After of 30 becomes 30000 ms; an HTTP-date value fails to parse and
                    // falls back to the default interval.
                    long retryAfter = Long.parseLong(response.getFirstHeader("Retry-After").getValue());
                    this.retryInterval.set(TimeUnit.SECONDS.toMillis(retryAfter));
                } catch (Exception e) {
                    this.retryInterval.set(defaultRetryInterval);
                }
            } else {
                this.retryInterval.set(defaultRetryInterval);
            }

            return true;
        }
        // Any other status, including other 5xx codes, goes back to the caller without a retry.
        return false;
    }

}
