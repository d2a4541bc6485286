/*
 * Save callback that can repeat a save after a question. handleStatus asks the IStatusHandler
 * about the returned status, and on HANDLED_POSITIVE it saves the stored data object again with
 * the same session through the accessor client, returning false so this response goes no further.
 * The repeated save reports to getAskQuestionSaveCallback, which is this callback unless a
 * SaveCallbackWrapper has replaced it. When a save succeeds and returns a data object,
 * responseReceived sends an update notification for it.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveCallback extends JobCallback {
	private static final Logger logger = Logger.getLogger(SaveCallback.class.getName());

	private BaseAccessorClient accessorClient;

	private Serializable dataObject;
	private final XSession session;

	/**
	 * Receives the answer to a repeated save; it starts as this, and SaveCallbackWrapper resets it
	 * to the wrapper so that the wrapper gets the second answer.
	 */
	private SaveCallback askQuestionSaveCallback;

	public SaveCallback(final XSession session) {
		super(Messages.getString("SAUVEGARDER"));
		this.session = session;
		askQuestionSaveCallback = this;
	}

	public SaveCallback(final XSession session, final IStatusHandler statusHandler) {
		super(Messages.getString("SAUVEGARDER"), statusHandler);
		this.session = session;
		askQuestionSaveCallback = this;
	}

	public XSession getSession() {
		return session;
	}

	public BaseAccessorClient getAccessorClient() {
		return accessorClient;
	}

	public Serializable getDataObject() {
		return dataObject;
	}

	@Override
	protected boolean handleStatus(final ReturnObject response) {
		try {
			final IStatusHandler handler = getStatusHandler();
			if (response != null && handler != null) {
				logger.log(Level.FINE, String.valueOf(response.getStatus()));
				final IStatusHandler.State state = handler.handle(response.getStatus());
				if (state == IStatusHandler.State.HANDLED_POSITIVE) {
					// Without an accessor client nothing can be resent, so the response is passed
					// on to responseReceived as if the answer were not positive.
					if (accessorClient == null) {
						logger.log(Level.SEVERE, "accessor client is null in SaveCallback " + toString());
						return true;
					}
					saveOnAskQuestion();
					return false;
				} else {
					// Any other state, a null response or handler, and any exception in this
					// method all return true, so responseReceived still runs.
					return true;
				}
			} else {
				return true;
			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error in Callback status handling. " + toString(), e);
			return true;
		}
	}

	@Override
	public void responseReceived(final ReturnObject response) {
		super.responseReceived(response);
		// A notification needs both an okToProceed status and an IDataObject payload, so a null
		// response, a null status or any other payload sends nothing. It is sent with this
		// callback's session.
		if (response != null) {
			if (response.getStatus() != null && response.getStatus().isOkToProceed()
					&& response.getObj() instanceof IDataObject) {
				Application.get().getGlobalInstances().getNotificationSystem()
				.sendDataObjectUpdatedNotification((IDataObject) response.getObj(), session);
			}
		}
	}

	private void saveOnAskQuestion() {
		// Uses a new key from getNextUniqueKey2 and the same session and data object as the first
		// save; handleStatus has already checked that accessorClient is non-null before calling
		// this.
		accessorClient.save(BaseAccessorClient.getNextUniqueKey2(), session, getAskQuestionSaveCallback(), dataObject, false);
	}

	public void setDataObject(final Serializable dataObject) {
		this.dataObject = dataObject;
	}

	public void setAccessorClient(final BaseAccessorClient accessorClient) {
		this.accessorClient = accessorClient;
	}

	@Override
	public String toString() {
		return String.format("%s {functionName=%s, killed=%s, wasUsedOnServer=%s, dataobject=%s}", getClass().getSimpleName(),
				getFunctionName(), killed(), wasUsedOnServer, dataObject);
	}

	public SaveCallback getAskQuestionSaveCallback() {
		return askQuestionSaveCallback;
	}

	public void setAskQuestionSaveCallback(final SaveCallback askQuestionSaveCallback) {
		this.askQuestionSaveCallback = askQuestionSaveCallback;
	}
}
