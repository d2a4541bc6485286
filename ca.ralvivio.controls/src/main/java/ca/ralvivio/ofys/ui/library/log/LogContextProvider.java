package ca.ralvivio.ofys.ui.library.log;

/**
 * Context provider for MedoStatsLogHandler
 */
public interface LogContextProvider {

	/**
	 * Supplies one block of text for the log context; implementations may throw any exception.
	 */
	String getContextElement() throws Exception;
}
