/*
 * Base callback for a server call. response() records that the server answered, reports the
 * function name to BaseAccessorClient, lets handleStatus pass the returned status to the
 * IStatusHandler, and calls responseReceived only when handleStatus returns true. Because response
 * is final, subclasses change behaviour only through handleStatus and responseReceived. A failed
 * call goes through exception(), which stores the error, kills the callback and can show the error
 * to the user.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Callback implements ICallback {
	private static final Logger logger = Logger.getLogger(Callback.class.getName());
	private String functionName = "";
	protected boolean wasUsedOnServer = false;

	private final IStatusHandler statusHandler;

	protected boolean killed = false;
	protected boolean processMessages;
	private Exception exception;
	public boolean showMessage = true;

	public Callback() {
		this(BaseAccessorClient.defaultStatusHandler);
	}

	/**
	 * A null handler is rejected here, so getStatusHandler never returns null unless a subclass
	 * overrides it.
	 */
	public Callback(final IStatusHandler statusHandler) {
		super();
		if (statusHandler == null) {
			throw new NullPointerException("statusHandler");
		}
		this.statusHandler = statusHandler;
	}

	@Override
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public final void response(final ReturnObject response) {
		wasUsedOnServer = true;
		BaseAccessorClient.serverResponseReceived(functionName);
		if (response == null) {
			logger.log(Level.FINE, "response is null. " + toString());
		}

		if (handleStatus(response)) {
			try {
				responseReceived(response);
			} catch (final Exception e) {
				// An error thrown by subclass code in responseReceived is logged and swallowed, so
				// it never reaches whoever delivered the response.
				logger.log(Level.SEVERE, "Error in Callback response. " + toString(), e);
			}
		}
	}

	/**
	 * @param response
	 * @return true if the response should be handled further
	 */
	protected boolean handleStatus(final ReturnObject response) {
		try {
			final IStatusHandler handler = getStatusHandler();
			// A null response skips the status handler, but the method still returns true, so
			// responseReceived is then called with null.
			if (response != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "handler=" + handler + " status=" + response.getStatus());
				}
				handler.handle(response.getStatus());
			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error in Callback status handling. " + toString(), e);
		}
		return true;
	}

	public void responseReceived(final ReturnObject response) {
	}

	@Override
	public void setFunctionName(final String name) {
		functionName = name;
	}

	@Override
	public void kill() {
		killed = true;
	}

	public boolean killed() {
		return killed;
	}

	@Override
	public String toString() {
		return String.format("%s {functionName=%s, killed=%s, wasUsedOnServer=%s}", getClass().getSimpleName(),
				getFunctionName(), killed(), wasUsedOnServer);
	}

	public IStatusHandler getStatusHandler() {
		return statusHandler;
	}

	@Override
	public void exception(final Exception e) {
		exception = e;
		kill();
		// showMessage is public and defaults to true; with false the exception is only stored and
		// the callback killed, and nothing is shown.
		if (showMessage) {
			MessageUtil.show(e);
		}
	}

	@Override
	public Exception getException() {
		return exception;
	}
}
