/*
 * Status handler that only writes statuses to the log. A null status gives NOT_HANDLED and any
 * other status gives HANDLED, never HANDLED_POSITIVE, so Save and Delete callbacks that use it
 * never resend their call. OK and INFO messages are logged only when non-empty, and BUG is logged
 * at SEVERE with its exception.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.status.IStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JustLogStatusHandler implements IStatusHandler {
	public static final Logger logger = Logger.getLogger(JustLogStatusHandler.class.getName());
	private static JustLogStatusHandler instance = new JustLogStatusHandler();

	public static JustLogStatusHandler getInstance() {
		return instance;
	}

	public JustLogStatusHandler() {
	}

	@Override
	public State handle(final IStatus status) {
		if (status == null) {
			return State.NOT_HANDLED;
		}

		switch (status.getSeverity()) {
		case OK:
		case INFO:
			if (status.getMessage() != null && !status.getMessage().isEmpty()) {
				logger.log(Level.INFO, status.getMessage());
			}
			break;

		case NEED_MORE_INFO:
			// No break follows, so a question is logged twice: first with the prefix, then bare by
			// the WARNING and ERROR case.
			logger.log(Level.INFO, "Question = " + status.getMessage());

		case WARNING:
		case ERROR:
			logger.log(Level.INFO, status.getMessage());
			break;
		case BUG:
			logger.log(Level.SEVERE, status.getMessage(), status.getException());
			break;
		}
		return State.HANDLED;
	}
}
