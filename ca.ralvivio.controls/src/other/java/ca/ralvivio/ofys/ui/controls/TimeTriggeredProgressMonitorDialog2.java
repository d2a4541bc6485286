/*
 * A progress dialog that runs an operation behind a busy cursor and opens itself only after the
 * operation has run for longOperationTime milliseconds. run starts a Timer task that, on the
 * display thread, opens the dialog once that delay has passed and the active shell is not modal,
 * then stops itself. A shared done flag also stops the task. It is set when the operation returns,
 * when the monitor reports done, or when Cancel is pressed.
 */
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
	final long longOperationTime;
	long operationStartTime = 0;
	volatile boolean dialogOpened = false;
	final Timer timer;
	volatile boolean done;

	public TimeTriggeredProgressMonitorDialog2(Shell parent,
			long longOperationTime) {
		super(parent);
		// The inherited run does not open the dialog; the timer task decides when to open it.
		this.setOpenOnRun(false);
		this.longOperationTime = longOperationTime;
		// The timer thread is a daemon, so it does not keep the JVM alive.
		this.timer = new Timer("TimeTriggeredProgressMonitorDialog", true);
	}

	@Override
	public void run(boolean fork, boolean cancelable,
			IRunnableWithProgress runnable) throws InvocationTargetException,
			InterruptedException {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null)
			return;
		final Shell parentShell = getParentShell();
		// One-element arrays carry checked exceptions out of the Runnable, which cannot throw
		// them, and they are rethrown after showWhile returns.
		final InvocationTargetException[] invokes = new InvocationTargetException[1];
		final InterruptedException[] interrupt = new InterruptedException[1];
		Runnable dialogWaitRunnable = new Runnable() {
			public void run() {
				operationStartTime = System.currentTimeMillis();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The check runs through syncExec because open and the shell queries must
						// run on the display thread.
						display.syncExec(new Runnable() {
							public void run() {
								if (!parentShell.isDisposed() && !done) {
									if (!dialogOpened
											&& System.currentTimeMillis()
													- operationStartTime >= longOperationTime) {
										Shell activeShell = display.getActiveShell();
										// The dialog is not opened over a modal active shell; the
										// task keeps polling every 300 ms until that shell is gone
										// or done is set.
										if (activeShell != null && !UI.containsStyle(SWT.APPLICATION_MODAL, activeShell.getStyle())
												&& !UI.containsStyle(SWT.SYSTEM_MODAL, activeShell.getStyle())
												&& !UI.containsStyle(SWT.PRIMARY_MODAL, activeShell.getStyle())) {
											open();
											dialogOpened = true;
											// This cancel stops the TimerTask, not the dialog.
											cancel();
										}
									} else if (dialogOpened) {
										cancel();
									}
								} else {
									cancel();
								}
							}
						});
					}
				}, 20, 300);
				try {
					TimeTriggeredProgressMonitorDialog2.super.run(fork,
							cancelable, runnable);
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
		if (invokes[0] != null)
			throw invokes[0];
		if (interrupt[0] != null)
			throw interrupt[0];
	}

	@Override
	public IProgressMonitor getProgressMonitor() {
		return new ProgressMonitorWrapper(super.getProgressMonitor()) {
			// The shell is disposed asynchronously on the display thread, and done is set so that
			// a later timer check does not open the dialog.
			public void done() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						done = true;
						Shell shell = getShell();
						if (shell != null) {
							shell.dispose();
						}
					}
				});
			}
		};
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		done = true;
		close();
		Shell shell = getShell();
		if (shell != null) {
			shell.dispose();
		}
	}

}
