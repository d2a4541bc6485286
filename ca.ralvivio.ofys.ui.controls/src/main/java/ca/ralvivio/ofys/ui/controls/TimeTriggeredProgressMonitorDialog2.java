package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.UI;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TimeTriggeredProgressMonitorDialog2 extends ProgressMonitorDialog {
	private long longOperationTime;
	/**
	 * First marker indicating when the current operation started.
	 * 
	 */
	private long operationStartTime = 0;

	/**
	 * True if we already opened the dialog.
	 */
	private volatile boolean dialogOpened = false;

	/**
	 * Timer used to trigger posts with delays.
	 */
	private Timer timer;

	private volatile boolean done;

	/**
	 * Create a new dialog under the control of the given shell. The dialog is
	 * opened lazily during the run method if the time taken is longer that the
	 * longOperationTime.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param longOperationTime
	 *            the time in milliseconds after which the dialog is opened
	 */
	public TimeTriggeredProgressMonitorDialog2(Shell parent, long longOperationTime) {
		super(parent);
		this.setOpenOnRun(false);
		this.longOperationTime = longOperationTime;
		this.timer = new Timer("TimeTriggeredProgressMonitorDialog", true);
	}

	/**
	 * This method handles the considerations pertaining to noticing long
	 * operations and opening the dialog.
	 */
	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null) {
			return;
		}

		final Shell parentShell = this.getParentShell();

		final InvocationTargetException[] invokes = new InvocationTargetException[1];
		final InterruptedException[] interrupt = new InterruptedException[1];

		Runnable dialogWaitRunnable = new Runnable() {

			@Override
			public void run() {
				operationStartTime = System.currentTimeMillis();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								if (!parentShell.isDisposed() && !done) {
									if (!dialogOpened && System.currentTimeMillis()
											- operationStartTime >= longOperationTime) {
										Shell activeShell = display.getActiveShell();
										if (activeShell != null
												&& !UI.containsStyle(SWT.APPLICATION_MODAL,
														activeShell.getStyle())
												&& !UI.containsStyle(SWT.SYSTEM_MODAL,
														activeShell.getStyle())
												&& !UI.containsStyle(SWT.PRIMARY_MODAL,
														activeShell.getStyle())) {
											open();
											dialogOpened = true;
											cancel();
										}
									} else if (dialogOpened) {
										// If the dialog has been opened, then
										// stop the timer
										cancel();
									}
								} else {
									cancel();
								}
							};
						});
					}
				}, 20L, 300L);
				try {
					TimeTriggeredProgressMonitorDialog2.super.run(fork, cancelable, runnable);
				} catch (InvocationTargetException e) {
					invokes[0] = e;
				} catch (InterruptedException e) {
					interrupt[0] = e;
				} finally {
					done = true;
				}
			}
		};
		BusyIndicator.showWhile(display, dialogWaitRunnable);
		if (invokes[0] != null) {
			throw invokes[0];
		}
		if (interrupt[0] != null) {
			throw interrupt[0];
		}
	}

	@Override
	public IProgressMonitor getProgressMonitor() {
		return new ProgressMonitorWrapper(super.getProgressMonitor()) {

			@Override
			public void done() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						done = true;
						Shell shell = TimeTriggeredProgressMonitorDialog2.this.getShell();
						if (shell != null) {
							shell.dispose();
						}
					};
				});
			}
		};
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		this.done = true;
		this.close();
		Shell shell = this.getShell();
		if (shell != null) {
			shell.dispose();
		}
	}

}
