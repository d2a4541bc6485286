package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.IProgressMonitor2;

/**
 * This implement the Status process through the {@link Callback} while passing
 * the status and updates to the {@link IProgressMonitor2}
 *
 */
public abstract class ProgressMonitor2Callback extends Callback {
	/**
	 * The monitor may be null; every call to it is guarded.
	 */
	private IProgressMonitor2 monitor2;
	/**
	 * If we want the done() method of the monitor to be called after the response
	 */
	private boolean doCallDone = true;
	/**
	 * We have access to any data in the Callback in the method {@link #getData()}
	 */
	private Object data;

	public ProgressMonitor2Callback(final IProgressMonitor2 monitor2) {
		// Each status goes to the monitor when present, and HANDLED is returned even without a
		// monitor.
		super(new IStatusHandler() {
			@Override
			public State handle(IStatus status) {
				if (monitor2 != null) {
					monitor2.status(status);
				}
				return State.HANDLED;
			}
			
		});
		this.monitor2 = monitor2;
		this.showMessage = false;
	}
	
	@Override
	public final void responseReceived(ReturnObject response) {
		try {
			responseReceivedOverride(response);
		} catch (Exception e) {
			if (monitor2 != null) {
				monitor2.exception(e);
			}
		} finally {
			if (doCallDone && monitor2 != null) {
				monitor2.done();
			}
		}
	}
	
	public abstract void responseReceivedOverride(ReturnObject response) throws Exception;
	
	@Override
	public void exception(Exception e) {
		// The inherited handling runs first, then the monitor is told.
		super.exception(e);
		if (monitor2 != null) {
			monitor2.exception(e);
		}
	}

	public boolean isDoCallDone() {
		return doCallDone;
	}

	/**
	 * When false, responseReceived never calls done() and the caller must do it.
	 */
	public void setDoCallDone(boolean doCallDone) {
		this.doCallDone = doCallDone;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	
	
}
