/*
 * The XML-RPC library delivers the reply through handleResult or handleError. These set done and
 * wake the caller blocked in waitForResponse, and all three methods lock this same object.
 */
package ca.ralvivio.rxdrugref.impl;

import java.net.URL;

import org.apache.xmlrpc.AsyncCallback;

/**
 * Callback of an asynchronous XML-RPC call that the caller waits on for at most the given time.
 */
public class TimingOutCallback implements AsyncCallback {

	/**
	 * No answer came within the time allowed.
	 */
	public static class TimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public TimeoutException(String message) {
			super(message);
		}
	}

	private final long timeout;
	private boolean done;
	private Object result;
	private Exception error;

	/**
	 * @param timeout - milliseconds to wait
	 */
	public TimingOutCallback(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Waits for the answer and returns it; rethrows the error of the call (e.g. an
	 * XmlRpcException) or throws TimeoutException when none came in time.
	 */
	public synchronized Object waitForResponse() throws Throwable {
		// The deadline is fixed once, so an early wakeup shortens the remaining wait instead of
		// restarting it. With timeout 5000, a wakeup after 2000 ms leaves 3000. A timeout of 0
		// throws at once unless the answer is already in.
		final long end = System.currentTimeMillis() + timeout;
		while (!done) {
			final long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new TimeoutException("No response after " + timeout + " ms");
			}
			wait(left);
		}
		// An error takes precedence over a result. Since done stays set, a later call returns or
		// throws the same outcome immediately.
		if (error != null) {
			throw error;
		}
		return result;
	}

	@Override
	public synchronized void handleResult(Object result, URL url, String method) {
		this.result = result;
		this.done = true;
		notifyAll();
	}

	@Override
	public synchronized void handleError(Exception error, URL url, String method) {
		this.error = error;
		this.done = true;
		notifyAll();
	}
}
