/*
 * Adapter from the application's monitor to the Eclipse IProgressMonitor interface. Each call
 * forwards directly, and the wrapped monitor is its only state.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.ofys.client.job.IProgressMonitor;

/**
 * Presents the application's progress monitor as an Eclipse one, for the DSQ library. Cancelling
 * either side is seen by both; the task name is passed on as a sub-task, since the application
 * monitor has no setter for it.
 */
public class IProgressMonitorWrapper implements org.eclipse.core.runtime.IProgressMonitor {

	private final IProgressMonitor monitor;

	public IProgressMonitorWrapper(IProgressMonitor monitor) {
		if (monitor == null) {
			// Fails at construction rather than at the first forwarded call.
			throw new NullPointerException("monitor");
		}
		this.monitor = monitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		monitor.beginTask(name, totalWork);
	}

	@Override
	public void done() {
		monitor.done();
	}

	@Override
	public void internalWorked(double work) {
		// The cast drops the fraction: 2.7 reports 2 and 0.5 reports 0.
		monitor.worked((int) work);
	}

	@Override
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		// setCanceled(false) does nothing; only true reaches monitor.cancel().
		if (value) {
			monitor.cancel();
		}
	}

	@Override
	public void setTaskName(String name) {
		monitor.subTask(name);
	}

	@Override
	public void subTask(String name) {
		monitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		monitor.worked(work);
	}
}
