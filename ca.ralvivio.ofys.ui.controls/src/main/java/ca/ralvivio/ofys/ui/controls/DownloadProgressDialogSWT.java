/*
 * Progress dialog fed from a worker thread. The monitor field forwards each report to the dialog's
 * own progress monitor through inUi, which queues it on the UI thread and drops it once the shell
 * is gone. isCanceled and setCanceled are called directly from the caller's thread. The volatile
 * done flag lets setDone, from any thread, win a race with open(): open checks it before and after
 * create() and returns OK without showing anything.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog of a download running in another thread: the download reports to getMonitor()
 * from its thread, Cancel stops it, and setDone() closes the dialog once the download returns.
 * With setBlockOnOpen(true), open() returns when the download is over or cancelled.
 */
public class DownloadProgressDialogSWT extends ProgressMonitorDialog {

	private final Display display;
	private volatile boolean done;
	/**
	 * Reports are asynchronous, so worked and subTask return before the dialog shows them.
	 */
	private final IProgressMonitor monitor = new IProgressMonitor() {

		@Override
		public void beginTask(final String name, final int totalWork) {
			inUi(() -> getProgressMonitor().beginTask(name, totalWork));
		}

		@Override
		public void done() {
			inUi(() -> getProgressMonitor().done());
		}

		@Override
		public void internalWorked(final double work) {
			inUi(() -> getProgressMonitor().internalWorked(work));
		}

		@Override
		public boolean isCanceled() {
			return getProgressMonitor().isCanceled();
		}

		@Override
		public void setCanceled(boolean value) {
			getProgressMonitor().setCanceled(value);
		}

		@Override
		public void setTaskName(final String name) {
			inUi(() -> getProgressMonitor().setTaskName(name));
		}

		@Override
		public void subTask(final String name) {
			inUi(() -> getProgressMonitor().subTask(name));
		}

		@Override
		public void worked(final int work) {
			inUi(() -> getProgressMonitor().worked(work));
		}
	};

	public DownloadProgressDialogSWT(Shell parent) {
		super(parent);
		// A null parent falls back to the default display, which inUi then queues on.
		this.display = parent == null ? Display.getDefault() : parent.getDisplay();
		setCancelable(true);
	}

	/**
	 * Monitor usable from the download thread.
	 */
	public IProgressMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Closes the dialog; may be called from any thread, before or after open().
	 */
	public void setDone() {
		// The flag is set before the close is queued, so an open() not yet started sees it and
		// does not show the dialog.
		done = true;
		inUi(() -> close());
	}

	@Override
	public int open() {
		if (done) {
			return OK;
		}
		create();
		// Checked again after create() to catch a setDone made while the shell was being built, so
		// a download already over never opens the dialog.
		if (done) {
			close();
			return OK;
		}
		return super.open();
	}

	/**
	 * Runs on the UI thread while the dialog is showing; dropped otherwise.
	 */
	private void inUi(final Runnable r) {
		// asyncExec on a disposed display throws, so the report is dropped instead.
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
			// The shell is checked when the runnable runs, not when it was queued, since the
			// dialog may have closed in between.
			Shell shell = getShell();
			if (shell != null && !shell.isDisposed()) {
				r.run();
			}
		});
	}
}
