/*
 * Save callback that stands in for another SaveCallback. Its overrides forward getters, setters,
 * status handling, responses, exceptions, toString and equality to the wrapped callback, so the
 * state lives there. The constructor points the wrapped callback's repeat-save target at the
 * wrapper, so a save repeated after a positive answer reports back to the wrapper. As a
 * JobCallback the wrapper schedules its own job, and kill ends that job together with the wrapped
 * callback.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

/**
 * Wraps another save callback and delegates to it.
 * {@link #kill()} kills both callbacks.
 *
 */
public class SaveCallbackWrapper extends SaveCallback {
	private final SaveCallback callback;

	public SaveCallbackWrapper(final SaveCallback callback) {
		super(callback.getSession(), callback.getStatusHandler());
		this.callback = callback;
		// Runs after super(...), so from now on the wrapped callback's getAskQuestionSaveCallback
		// returns this wrapper.
		callback.setAskQuestionSaveCallback(this);
	}

	@Override
	public String getFunctionName() {
		return callback.getFunctionName();
	}

	@Override
	public XSession getSession() {
		return callback.getSession();
	}

	@Override
	public BaseAccessorClient getAccessorClient() {
		return callback.getAccessorClient();
	}

	@Override
	public Serializable getDataObject() {
		return callback.getDataObject();
	}

	@Override
	public int hashCode() {
		return callback.hashCode();
	}

	@Override
	public void kill() {
		super.kill();
		callback.kill();
	}

	@Override
	public void responseReceived(final ReturnObject response) {
		callback.responseReceived(response);
	}

	@Override
	public void setFunctionName(final String name) {
		callback.setFunctionName(name);
	}

	@Override
	public boolean killed() {
		return callback.killed();
	}

	@Override
	public IStatusHandler getStatusHandler() {
		return callback.getStatusHandler();
	}

	@Override
	public void exception(final Exception e) {
		callback.exception(e);
	}

	@Override
	public void setDataObject(final Serializable dataObject) {
		callback.setDataObject(dataObject);
	}

	@Override
	public void setAccessorClient(final BaseAccessorClient accessorClient) {
		callback.setAccessorClient(accessorClient);
	}

	@Override
	public String toString() {
		return callback.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// True for the wrapper itself, or whenever the wrapped callback equals obj, for example
		// the wrapped callback itself; hashCode returns the wrapped callback's value to match.
		return obj == this || callback.equals(obj);
	}

	@Override
	protected boolean handleStatus(final ReturnObject response) {
		// Uses the wrapped callback's handleStatus, so a resend uses that callback's accessor
		// client and data object, and it reports to this wrapper.
		return callback.handleStatus(response);
	}

}
