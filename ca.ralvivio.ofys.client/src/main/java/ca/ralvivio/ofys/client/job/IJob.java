package ca.ralvivio.ofys.client.job;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Extends both Callable and Runnable, so a job can be handed to either form of executor method.
 */
public interface IJob<T> extends Callable<T>, Runnable {
	JobStatus getStatus();

	/**
	 * Normally used by IJobExecutor
	 * 
	 * @param status
	 */
	void changeStatus(JobStatus status);

	JobStatus getState();

	String getName();

	/**
	 * Will schedule the job with this configured delay and delay unit
	 */
	void schedule() throws Exception;

	void scheduleAfter(long delay, TimeUnit delayUnit) throws Exception, InterruptedException;

}
