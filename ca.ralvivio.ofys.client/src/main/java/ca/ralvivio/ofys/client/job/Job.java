/*
 * A job that is both the task and its own progress monitor. call() hands the job itself to the
 * consumer, or else calls the supplier and drops its result, or else runs the subclass hook
 * runWithException. A single status field is changed by the monitor methods and by the executor.
 * cancel() marks CANCELING, and a later done() turns that into CANCELED. schedule() submits the
 * job to the application's job executor, using the stored delay.
 */
package ca.ralvivio.ofys.client.job;

import ca.ralvivio.ofys.client.Application;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Job implements IJob<Void>, IProgressMonitor, Runnable {
	private static final Logger logger = Logger.getLogger(Job.class.getName());
	private JobStatus status;
	private int totalWork;
	private final String name;
	private final Consumer<IProgressMonitor> consumer;
	private final Supplier<?> supplier;
	/**
	 * The defaults of 0 and null make schedule() submit the job with no delay.
	 */
	private long delay;
	private TimeUnit delayUnit;

	public Job(String name) {
		this(name, null, null);
	}

	public Job(String name, Consumer<IProgressMonitor> consumer) {
		this(name, null, consumer);
	}

	public Job(String name, Supplier<?> supplier) {
		this(name, supplier, null);
	}

	protected Job(String name, Supplier<?> supplier, Consumer<IProgressMonitor> consumer) {
		super();
		this.name = name;
		this.supplier = supplier;
		this.consumer = consumer;
		status = JobStatus.INITIALIZED;
		this.delay = 0L;
		this.delayUnit = null;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public TimeUnit getDelayUnit() {
		return delayUnit;
	}

	public void setDelayUnit(TimeUnit delayUnit) {
		this.delayUnit = delayUnit;
	}

	@Override
	public final Void call() throws Exception {
		// The consumer is checked first, so it wins if both a consumer and a supplier are set.
		if (consumer != null) {
			consumer.accept(this);
		} else if (supplier != null) {
			supplier.get();
		} else {
			runWithException();
		}
		return null;
	}

	@Override
	public final void run() {
		// Unlike call(), run() does not let exceptions escape. It logs them and marks the job
		// FAILED.
		try {
			call();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to execute Job " + this, e);
			this.changeStatus(JobStatus.FAILED);
		}
	}

	/**
	 * Subclasses should override this method. Default does nothing.
	 * 
	 * @throws Exception
	 */
	protected void runWithException() throws Exception {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JobStatus getStatus() {
		return status;
	}

	@Override
	public JobStatus getState() {
		return status;
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		this.totalWork = totalWork;
		this.changeStatus(JobStatus.RUNNING);
	}

	public int getTotalWork() {
		return totalWork;
	}

	@Override
	public void worked(int worked) {
		this.totalWork++;
		this.changeStatus(JobStatus.RUNNING);
	}

	@Override
	public void subTask(String subTaskName) {
		this.changeStatus(JobStatus.RUNNING);
	}

	@Override
	public IProgressMonitor subMonitor(int totalWork) {
		// Returns the same job, so the sub-work shares this job's status and cancel state.
		this.totalWork += totalWork;
		return this;
	}

	@Override
	public void done() {
		this.changeStatus(JobStatus.DONE);
	}

	@Override
	public void cancel() {
		this.changeStatus(JobStatus.CANCELING);
	}

	@Override
	public void changeStatus(JobStatus newStatus) {
		switch (newStatus) {
		case DONE:
			// A pending cancel request turns completion into CANCELED
			if (status == JobStatus.CANCELING) {
				status = JobStatus.CANCELED;
				break;
			}
		// Reached for every status other than DONE. DONE also falls through to here when no cancel
		// is pending, for example when the job is RUNNING and done() sets DONE.
		default:
			this.status = newStatus;
			break;
		}
	}

	@Override
	public void schedule() throws Exception {
		scheduleAfter(this.delay, this.delayUnit);
	}

	@Override
	public void scheduleAfter(long delay, TimeUnit delayUnit) throws Exception {
		// Both a positive delay and a non-null unit are required. For example, delay 5 with a null
		// unit is scheduled immediately.
		if (delay > 0 && (delayUnit != null)) {
			Application.get().getJobExecutor().schedule(this, delay, delayUnit);
		} else {
			Application.get().getJobExecutor().schedule(this);
		}
	}

	@Override
	public boolean isCanceled() {
		// True once a cancel has been requested (CANCELING) and after it completes (CANCELED).
		return (getState() == JobStatus.CANCELING || getState() == JobStatus.CANCELED);
	}

	@Override
	public String toString() {
		return "Job [status=" + status + ", totalWork=" + totalWork + ", name=" + name + ", consumer=" + consumer
				+ ", supplier=" + supplier + "]";
	}

	@Override
	public void log(Level level, String message) {
	}

}
