/*
 * Turns a MyCombo's Combo into a loading indicator for an asynchronous request. A placeholder item
 * is queued when the monitor is built, error and status messages are appended as items, and the
 * placeholder is removed when the work ends. Callbacks may arrive on any thread, so every change
 * to the combo is posted with Display.asyncExec and checks for disposal before posting and again
 * inside the runnable. Subclasses override responseOverride, which response runs on the UI thread
 * before done clears the placeholder.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.IProgressMonitor2;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

public class MyComboProgressMonitor2 implements IProgressMonitor2, ICallback {
	private static final Logger logger = Logger.getLogger(MyComboProgressMonitor2.class.getName());
	private MyCombo<?> myCombo;
	private Combo combo;
	private boolean canceled;
	/**
	 * done finds the placeholder by this exact text and removes only the first match.
	 */
	private final static String loadingItem = "Chargement...";
	private Display display;
	/**
	 * The last exception passed to exception, kept for getException. A later error overwrites it.
	 */
	private Exception exception;

	public MyComboProgressMonitor2(MyCombo<?> myCombo) {
		this.myCombo = myCombo;
		this.combo = this.myCombo.getControl();
		display = combo.getDisplay();
		// Queues the placeholder right away, so it appears as soon as the UI thread runs its
		// queued tasks.
		beginTask("", -1);
	}

	private boolean isNotDisposed() {
		// Both checks are needed, because asyncExec on a disposed display throws, and the widget
		// may be disposed before a queued runnable runs.
		if (combo.isDisposed() || display.isDisposed()) {
			return false;
		}
		return true;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		if (isNotDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isNotDisposed()) {
						combo.add(loadingItem);
					}
				}
			});
		}
	}

	@Override
	public void done() {
		if (isNotDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isNotDisposed()) {
						int indexOf = combo.indexOf(loadingItem);
						if (indexOf != -1) {
							combo.remove(indexOf);
						}
					}
				}
			});
		}
	}

	@Override
	public void internalWorked(double work) {
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void setCanceled(boolean value) {
		this.canceled = value;
		// Cancelling removes the placeholder at once. Nothing else here reads the flag except
		// isCanceled.
		if (canceled) {
			done();
		}
	}

	@Override
	public void setTaskName(String name) {
		// Each call queues one more placeholder, while done removes only one, so beginTask and
		// setTaskName calls must be matched by done calls to leave none behind.
		beginTask(name, -1);
	}

	@Override
	public void subTask(String name) {
	}

	@Override
	public void worked(int work) {
	}

	@Override
	public void exception(Exception e) {
		logger.log(Level.SEVERE, "Erreur", e);
		this.exception = e;
		if (isNotDisposed()) {
			// Falls back to the simple class name when StringUtils reports the message blank: a
			// NullPointerException with no message shows as NullPointerException.
			final String message = (StringUtils.isBlank(e.getMessage())) ? e.getClass().getSimpleName() : e.getMessage();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isNotDisposed()) {
						combo.add(message);
					}
				}
			});
		}
	}

	@Override
	public void status(final IStatus status) {
		if (isNotDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isNotDisposed()) {
						combo.add(status.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Final so the order stays fixed: subclass work runs first, any exception it throws is
	 * reported as an item, and then done queues its removal behind this runnable.
	 */
	public final void response(final ReturnObject response) {
		if (isNotDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						responseOverride(response);
					} catch (Exception e) {
						exception(e);
					} finally {
						done();
					}
				}
			});
		}
	}

	public void responseOverride(ReturnObject response) throws Exception {

	}

	public Exception getException() {
		return exception;
	}

	public void kill() {
		done();
	}

	public String getFunctionName() {
		return "";
	}

	public void setFunctionName(String name) {

	}

}
