/*
 * Converts an Eclipse IStatus, with any nested CoreException status and multi-status children,
 * into a tree of java.util.logging records. getLog recurses depth-first: it builds the child
 * records first, then wraps the status's plugin, mapped level, code, exception and an annotated
 * message into one record. After logging, handlers read the extra code, the CoreException flag and
 * the child records through the getters.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

class FrameworkLogRecord extends LogRecord {
	private static final long serialVersionUID = 1L;
	/**
	 * Raw IStatus code, kept alongside the level so handlers can read it without parsing the
	 * message.
	 */
	private final int code;
	/**
	 * 1 when the status carried a CoreException, otherwise 0.
	 */
	private final int stackCode;
	private final java.util.List<FrameworkLogRecord> children;

	private FrameworkLogRecord(final String plugin, final Level level, final int code, final String message, final int stackCode, final Throwable thrown, final java.util.List<FrameworkLogRecord> children) {
	       super(level, message);
	        this.code = code;
	        this.stackCode = stackCode;
	        // The list is copied, so later changes to the caller's list do not alter the record;
	        // null stays null.
	        this.children = (children == null) ? null : new ArrayList<FrameworkLogRecord>(children);
	        // The plugin id becomes the logger name, so handlers can tell which bundle reported
	        // the status.
	        setLoggerName(plugin);
	        setThrown(thrown);
	    }

	    static FrameworkLogRecord getLog(final IStatus status) {
	        final Throwable t = status.getException();
	        final java.util.ArrayList<FrameworkLogRecord> children = new java.util.ArrayList<FrameworkLogRecord>();
	        // Only a CoreException carries its own nested status, so that case is flagged and
	        // expanded.
	        final int stackCode = (t instanceof CoreException) ? 1 : 0;
	        if (stackCode == 1) {
	            final IStatus cstatus = ((CoreException) t).getStatus();
	            if (cstatus != null) {
	                // The nested status is added before any multi-status children, so when it
	                // exists it is always the first child.
	                children.add(getLog(cstatus));
	            }
	        }
	        if (status.isMultiStatus()) {
	            final IStatus[] schildren = status.getChildren();
	            for (int i = 0; i < schildren.length; i++) {
	                children.add(getLog(schildren[i]));
	            }
	        }
			// String.valueOf turns a null message into "null" instead of failing. For message
			// "Load failed", code 4 and a CoreException, the result is "Load failed code=4
			// stackCode=1".
			final StringBuilder sb = new StringBuilder(String.valueOf(status.getMessage()));
	        sb.append(" code=");
	        sb.append(status.getCode());
	        sb.append(" stackCode=");
	        sb.append(stackCode);
	        final String message = sb.toString();
	        return new FrameworkLogRecord(status.getPlugin(), getStatusLevel(status), status.getCode(), message, stackCode, t, children);
	    }

	    /**
	     * OK maps to FINE and so falls below the usual INFO threshold. CANCEL is treated as
	     * informational, and any unrecognised severity is escalated to SEVERE.
	     */
	    private static Level getStatusLevel(final IStatus status) {
	        switch (status.getSeverity()) {
	        case IStatus.OK:
				return Level.FINE;
	        case IStatus.INFO:
				return Level.INFO;
	        case IStatus.WARNING:
				return Level.WARNING;
	        case IStatus.ERROR:
	        	return Level.SEVERE;
	        case IStatus.CANCEL:
				return Level.INFO;
			default:
				return Level.SEVERE;
	        }
	    }

	    public int getCode() {
	        return code;
	    }

	    public int getStackCode() {
	        return stackCode;
	    }

	    /**
	     * Each call returns a fresh array, so callers cannot modify the internal list. Records
	     * built by getLog always have a list, so with no children this gives an empty array rather
	     * than null.
	     */
	    public FrameworkLogRecord[] getChildren() {
	        return (children == null) ? null : children.toArray(new FrameworkLogRecord[children.size()]);
	    }

}
