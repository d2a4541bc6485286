/*
 * Delete callback that can repeat its delete. handleStatus asks the IStatusHandler about the
 * returned status, and on HANDLED_POSITIVE it sends the same delete again through the stored
 * accessor client with this same callback, so the next answer comes back here too. For any other
 * answer, or when the response or handler is null, the response goes to responseReceivedOverride
 * through innerResponseReceived, which logs that method's errors. setAccessorClient and
 * setDataObject must be called before a positive answer can resend the delete.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callback on delete call.
 * <p>
 * The returned status is handled by the {@link IStatusHandler} and, if the answer is positive, the delete is executed again.<br>
 * Use {@link #getHandlerStatusState()} to know if that delete was initiated.
 *
 */
public class DeleteCallback extends JobCallback {
	private static final Logger logger = Logger.getLogger(DeleteCallback.class.getName());

	private IDataObject dataObject;

	private BaseAccessorClient accessorClient;
	private final XSession session;
	private IStatusHandler.State handlerStatusState;

	public DeleteCallback(final XSession session) {
		super(Messages.getString("SUPPRIMER"));
		this.session = session;
	}

	public DeleteCallback(final XSession session, final IStatusHandler statusHandler) {
		super(Messages.getString("SUPPRIMER"), statusHandler);
		this.session = session;
	}

	@Override
	protected boolean handleStatus(final ReturnObject response) {
		try {
			final IStatusHandler handler = getStatusHandler();
			if (response != null && handler != null) {
				// Overwritten on each response, so after a resend it holds the state from the
				// latest answer.
				handlerStatusState = handler.handle(response.getStatus());
				if (handlerStatusState == IStatusHandler.State.HANDLED_POSITIVE) {
					if (accessorClient == null) {
						logger.log(Level.SEVERE, "accessor client is null in DeleteCallback " + toString());
					}
					// The repeat uses a fresh key from getNextUniqueKey2 and the same session and
					// data object. Returning false stops Callback.response from calling
					// responseReceived for the question that was just answered.
					accessorClient.delete(BaseAccessorClient.getNextUniqueKey2(), session, this, dataObject, false);
					return false;
				} else {
					// Runs inside handleStatus, before the final true return lets
					// Callback.response also call responseReceived, which does nothing unless a
					// subclass overrides it.
					innerResponseReceived(response);
				}
			} else {
				innerResponseReceived(response);
			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error in Callback status handling. " + toString(), e);
		}
		return true;
	}

	/**
	 * Override {@link #responseReceivedOverride(ReturnObject)}
	 *
	 * @param response
	 */
	public final void innerResponseReceived(final ReturnObject response) {
		try {
			responseReceivedOverride(response);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error in Callback response. " + toString(), e);
		}
	}

	/**
	 * Extension point for delete results; it receives null when the server sent no response.
	 */
	public void responseReceivedOverride(final ReturnObject response) {
	}

	public void setDataObject(final IDataObject dataObject) {
		this.dataObject = dataObject;
	}

	@Override
	public String toString() {
		return String.format("DeleteCallback {functionName=%s, killed=%s, wasUsedOnServer=%s, dataObject=%s}", getFunctionName(), killed(),
				wasUsedOnServer, dataObject);
	}

	public void setAccessorClient(final BaseAccessorClient accessorClient) {
		this.accessorClient = accessorClient;
	}

	/**
	 * @return the status returned from {@link #getStatusHandler()} handle.
	 */
	public IStatusHandler.State getHandlerStatusState() {
		return handlerStatusState;
	}
}
