/*
 * Supplies the one-argument log of IProgressMonitorWithLog by calling the three-argument form with
 * a null third argument. Subclasses implement that form, and ProgressMonitorWrapper forwards the
 * plain progress calls.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Gives a plain progress monitor the logging side of IProgressMonitorWithLog: progress goes to the
 * wrapped monitor, and a subclass says where logs, statuses and questions go.
 */
public abstract class IProgressMonitorWithLogWrapper extends ProgressMonitorWrapper implements IProgressMonitorWithLog {

	public IProgressMonitorWithLogWrapper(IProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void log(Level level, String message) {
		log(level, message, null);
	}
}
