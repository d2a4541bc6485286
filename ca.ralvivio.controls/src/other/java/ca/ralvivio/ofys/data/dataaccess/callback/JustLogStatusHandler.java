/*
 * Logs a status through java.util.logging at a level picked from its severity, takes no other
 * action, and offers a shared instance through getInstance.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.status.IStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the status by a java logger and call it done.  There will be no action taken
 */
public class JustLogStatusHandler implements IStatusHandler {
	private final static Logger logger = Logger.getLogger(JustLogStatusHandler.class.getName());
	private static JustLogStatusHandler instance = new JustLogStatusHandler();
	
	public static JustLogStatusHandler getInstance() {
		return instance;
	}

	@Override
	public State handle(IStatus status) {
		// A null status is the only case reported as NOT_HANDLED; every other severity returns
		// HANDLED.
		if (status == null) {
			return State.NOT_HANDLED;
		}
		
		switch (status.getSeverity()) {
			case OK:
			case INFO:
				// OK and INFO statuses with a null or empty message are not logged.
				if (status.getMessage() != null && !status.getMessage().isEmpty())
					logger.log(Level.INFO, status.getMessage());
				break;
				
			case NEED_MORE_INFO:
				logger.log(Level.INFO, "Question = " + status.getMessage());
				
			case WARNING:
			case ERROR:
				logger.log(Level.WARNING, status.getMessage());
				break;
			case BUG:
				// Passing the status exception to the logger records its stack trace alongside the
				// message.
				logger.log(Level.SEVERE, status.getMessage(), status.getException());
				break;
		}
		return State.HANDLED;
	}

}
