package ca.ralvivio.ofys.client.job;

import java.util.logging.Level;

public class NullProgressMonitor implements IProgressMonitor {

	/**
	 * Shared stateless instance, kept unique by the private constructor. Use it where a monitor is
	 * required but progress is not tracked.
	 */
	public static final IProgressMonitor INSTANCE = new NullProgressMonitor();

	private NullProgressMonitor() {
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		// Nothing to do. We don't want to start and we don't have anything to
		// register the work that will or has been done
	}

	@Override
	public void worked(int worked) {

	}

	@Override
	public void subTask(String subTaskName) {

	}

	@Override
	public IProgressMonitor subMonitor(int totalWork) {
		return this;
	}

	@Override
	public void done() {

	}

	@Override
	public void cancel() {

	}

	@Override
	public boolean isCanceled() {
		// Always false, so work given this monitor never stops early.
		return false;
	}

	@Override
	public void log(Level level, String message) {

	}

}
