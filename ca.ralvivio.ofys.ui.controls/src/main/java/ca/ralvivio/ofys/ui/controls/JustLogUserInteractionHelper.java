/*
 * User-interaction helper that shows no dialogs: each message goes to a java.util.logging logger
 * at INFO level, and each question returns its default option without looking at the choices.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.logging.Logger;

public class JustLogUserInteractionHelper implements IUserInteractionHelper {
	private final static Logger logger = Logger.getLogger(JustLogUserInteractionHelper.class.getName());

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public int info(String message, String[] choices, int defaultOption) {
		logger.info(message + " returning " + defaultOption);
		return defaultOption;
	}

	@Override
	public void warning(String message) {
		// Warnings and errors are also logged at INFO and marked only by a text prefix, so
		// filtering by level alone will not separate them.
		logger.info("warning=" + message);
	}

	@Override
	public int warning(String message, String[] choices, int defaultOption) {
		logger.info("warning=" + message + " returning " + defaultOption);
		return defaultOption;
	}

	@Override
	public void error(String message) {
		logger.info("error" + message);
	}

	@Override
	public int error(String message, String[] choices, int defaultOption) {
		logger.info("error=" + message + " returning " + defaultOption);
		return defaultOption;
	}

}
