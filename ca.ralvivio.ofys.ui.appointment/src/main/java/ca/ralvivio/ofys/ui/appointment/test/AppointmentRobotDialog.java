/*
 * Opens a modal dialog that runs an AppointmentRobotController over and over and shows its
 * reports. Run sets a volatile flag and schedules controller.run on a single-thread executor after
 * 500 ms, then at the period typed in the number field, 250 ms by default. Each report is appended
 * to the log text on the UI thread. Stop, or closing the dialog, clears the flag; the next tick
 * then logs a shutdown line and shuts its executor down.
 */
package ca.ralvivio.ofys.ui.appointment.test;

import apple.finder.search.ui.UI;

import ca.ralvivio.ofys.ui.controls.SimpleNumberText;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppointmentRobotDialog {
	private AppointmentRobotController controller;
	private Shell shell;
	private Text txtLog;
	/**
	 * Volatile because the UI thread writes the flag and the executor thread reads it.
	 */
	private volatile boolean doit;
	private SimpleNumberText txtPeriod;

	public AppointmentRobotDialog(Shell parent,
			AppointmentRobotController controller) {
		this.controller = controller;
		// APPLICATION_MODAL blocks input to the application's other windows while the robot dialog
		// is open; the constructor also opens the shell itself.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		shell.setLayout(layout);
		Button btnRun = new Button(shell, SWT.PUSH);
		btnRun.setText("Run");
		btnRun.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doit();
			}
		});
		Button btnStop = new Button(shell, SWT.PUSH);
		btnStop.setText("Stop");
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doit = false;
			}
		});
		txtPeriod = new SimpleNumberText(shell, SWT.BORDER);
		txtPeriod.setMessage("milliseconds");
		txtPeriod.setNumber(250);
		txtLog = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Closing the dialog clears the flag, so the scheduled task stops at its next tick.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				doit = false;
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnRun.setLayoutData(data);

		data = new FormData();
		// Attaching a top to a control places it below that control, stacking Run, Stop, period
		// and log vertically.
		data.top = new FormAttachment(btnRun);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnStop.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnStop);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPeriod.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPeriod.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// Only the log is attached to the bottom, so it takes all remaining height.
		data.bottom = new FormAttachment(100);
		txtLog.setLayoutData(data);
		shell.setSize(400, 400);
		UI.centerComposite(shell, parent);
		shell.open();
	}

	/**
	 * Runs the robot periodically until stopped or the dialog is closed.
	 */
	protected void doit() {
		// The flag is set before scheduling, so the first tick runs the robot.
		doit = true;
		final ScheduledExecutorService executorService = Executors
				.newSingleThreadScheduledExecutor();
		long initialDelay = 500;
		// The period is read once here, so editing the field later does not change a running
		// schedule. At 250 ms, ticks fall at 500, 750, 1000 ms and so on; a slow run delays the
		// next tick rather than overlapping it.
		executorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (doit) {
					final String log = controller.run();
					// Widgets can only be touched from the SWT UI thread, so the report is handed
					// over with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							txtLog.append("\r\n" + log);
						}
					});
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							txtLog.append("\r\nShutting robot down...");
						}
					});
					// Shutting down from inside the task cancels its periodic repetitions, ending
					// the schedule that this click of Run started.
					executorService.shutdown();
				}

			}
		}, initialDelay, txtPeriod.getNumber().intValue(), TimeUnit.MILLISECONDS);
	}

}
