package ca.ralvivio.ofys.ui.library.log;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Converts an IStatus into a Log.
 */
class FrameworkLogRecord extends LogRecord {
	/**
	 * Fixed serial version, so serialized records stay readable as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a LogRecord from the values of a status.
	 */
	private FrameworkLogRecord(String plugin, Level level, int code, String message, int stackCode, Throwable t, List<FrameworkLogRecord> children) {
		super(level, message);
		this.code = code;
		this.stackCode = stackCode;
		// Copies the list so later changes to the caller's list do not show here; null stays null
		// and getChildren then returns null.
		this.children = children == null ? null : new ArrayList<FrameworkLogRecord>(children);
		setLoggerName(plugin);
		setThrown(t);
	}

	private final int code;
	private final int stackCode;
	private final List<FrameworkLogRecord> children;

	/**
	 * Create a LogRecord from an IStatus.
	 * 
	 * @param status
	 *            The IStatus to convert to a LogRecord.
	 * @return The derived LogRecord.
	 */
	static FrameworkLogRecord getLog(IStatus status) {
		Throwable t = status.getException();
		ArrayList<FrameworkLogRecord> children = new ArrayList<FrameworkLogRecord>();
		String message;
		// 1 only when the attached exception is a CoreException, otherwise 0; the value goes into
		// both the message and the record.
		int stackCode = t instanceof CoreException ? 1 : 0;
		if (stackCode == 1) {
			// If this contains a CoreException, log that too.
			IStatus coreStatus = ((CoreException) t).getStatus();
			if (coreStatus != null) {
				// The CoreException's own status is converted recursively and is placed before any
				// multi-status children.
				children.add(getLog(coreStatus));
			}
		}
		if (status.isMultiStatus()) {
			// A multi-status may have all kinds of interesting entries...buildup a
			// series of LogRecords from it too.
			IStatus[] schildren = status.getChildren();
			for (IStatus element : schildren) {
				children.add(getLog(element));
			}
		}

		// Merge the message, code and stack code into one string.
		StringBuilder sb = new StringBuilder(status.getMessage());
		sb.append(" code=").append(status.getCode());
		sb.append(" stackCode=").append(stackCode);
		message = sb.toString();

		return new FrameworkLogRecord(status.getPlugin(), getStatusLevel(status), status.getCode(), message, stackCode, t, children);
	}

	/**
	 * Convert the IStatus severity into one of our log levels.
	 * 
	 * @param status
	 *            The status to derive the log level from.
	 * @return The level derived from the status.
	 */
	private static Level getStatusLevel(IStatus status) {
		// CANCEL is logged like INFO, and any unknown severity falls back to SEVERE so it is not
		// filtered out.
		switch (status.getSeverity()) {
			case IStatus.OK:
				return Level.FINE;
			case IStatus.ERROR:
				return Level.SEVERE;
			case IStatus.WARNING:
				return Level.WARNING;
			case IStatus.INFO:
				return Level.INFO;
			case IStatus.CANCEL:
				return Level.INFO;
			default:
				return Level.SEVERE;
		}
	}

	/**
	 * Get the status code associated with this record.
	 * 
	 * @return The status code for the log.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get the code associated with any attached stack trace.
	 * 
	 * @return The stack code.
	 */
	public int getStackCode() {
		return stackCode;
	}

	/**
	 * Get the children of this log record (if this is a multi-status, or contains a CoreException)
	 * 
	 * @return the children of this log record.
	 */
	public FrameworkLogRecord[] getChildren() {
		// Returns a new array on each call; records built by getLog always have a list, so with no
		// children the array is empty.
		return children == null ? null : children.toArray(new FrameworkLogRecord[children.size()]);
	}
}
