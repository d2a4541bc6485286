/*
 * Wrapper that fires a one-shot task from done(). The wrapped monitor's done() runs first. A
 * synchronized check-and-set of taskRun then keeps a second done(), from any thread, from running
 * the task again. The task itself runs outside the lock.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.swt.widgets.Display;

/**
 * Passes progress on to the wrapped monitor and, the first time done() is called without the work
 * having been cancelled, runs the task on the UI thread (for example closing the editor once its
 * save has finished).
 */
public class RunTaskWhenDoneProgressMonitor extends ProgressMonitorWrapper {

	private final Runnable task;

	private boolean taskRun;

	public RunTaskWhenDoneProgressMonitor(Runnable task) {
		this(null, task);
	}

	public RunTaskWhenDoneProgressMonitor(IProgressMonitor wrapped, Runnable task) {
		// Without a monitor, a NullProgressMonitor takes the reports, so done() and isCanceled()
		// still work.
		super(wrapped == null ? new NullProgressMonitor() : wrapped);
		if (task == null) {
			throw new NullPointerException("task"); //$NON-NLS-1$
		}
		this.task = task;
	}

	@Override
	public void done() {
		super.done();
		synchronized (this) {
			if (taskRun || isCanceled()) {
				return;
			}
			taskRun = true;
		}
		// On a UI thread the task runs at once; on any other thread syncExec blocks the caller
		// until the UI thread has run it.
		if (Display.getCurrent() != null) {
			task.run();
		} else {
			Display.getDefault().syncExec(task);
		}
	}
}
