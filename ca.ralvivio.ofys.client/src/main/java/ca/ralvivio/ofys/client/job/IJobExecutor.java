/*
 * Contract for running IJob<Void> instances immediately, after a delay, or repeatedly at a fixed
 * rate. Each of these returns a Future, and dispose releases the executor's resources.
 */
package ca.ralvivio.ofys.client.job;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface IJobExecutor {

	Future<Void> schedule(IJob<Void> job) throws Exception;

	Future<Void> schedule(IJob<Void> job, long delay, TimeUnit unit) throws Exception;

	Future<Void> scheduleAtFixedRate(IJob<Void> job, long initialDelay, long period, TimeUnit unit) throws Exception;

	/**
	 * When needed, dispose all resources for this IJobExecutor
	 */
	void dispose();

}
