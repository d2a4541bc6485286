package ca.ralvivio.ofys.client.job;

import java.util.logging.Level;

public interface IProgressMonitor {

	void beginTask(String taskName, int totalWork);

	void worked(int worked);

	void subTask(String subTaskName);

	/**
	 * May return the same monitor, as Job and NullProgressMonitor do, rather than a separate
	 * child.
	 */
	IProgressMonitor subMonitor(int totalWork);

	void done();

	/**
	 * Method to change the state of the current task to canceled
	 */
	void cancel();

	/**
	 * 
	 * @return true if the asynchronous job has been cancelled.
	 */
	boolean isCanceled();

	void log(Level level, String message);

}
