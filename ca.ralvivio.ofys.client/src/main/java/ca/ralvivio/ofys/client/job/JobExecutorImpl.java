/*
 * Runs IJob instances on a ScheduledThreadPoolExecutor. Immediate scheduling marks the job
 * SUBMITED and wraps it in JobDelegate. The delegate sets RUNNING, calls the job, logs any
 * Throwable and always sets DONE. The delayed and fixed-rate paths pass the job straight to the
 * pool, so this class changes no status on those paths. dispose() shuts the pool down.
 */
package ca.ralvivio.ofys.client.job;

import ca.ralvivio.util1.StringUtils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will execute jobs asynchronously and synchronously without any warranty about the order of execution in an
 * asynchronous context.
 */
public class JobExecutorImpl implements IJobExecutor {
	protected static final Logger logger = Logger.getLogger(JobExecutorImpl.class.getName());

	/**
	 * Wrapper around the provided IJob to always run the job
	 */
	protected static class JobDelegate implements Callable<Void> {
		private IJob<Void> job;

		public JobDelegate(IJob<Void> job) {
			super();
			this.job = job;
		}

		@Override
		public Void call() throws Exception {
			job.changeStatus(JobStatus.RUNNING);
			try {
				job.call();
			} catch (Throwable e) {
				// The Throwable is swallowed, so the returned Future completes normally even when
				// the job failed.
				logger.log(Level.SEVERE, "Error executing job " + StringUtils.safeToString(logger, job), e);
			} finally {
				// This runs in finally, so DONE is set after both success and failure. For a Job,
				// a pending cancel turns it into CANCELED.
				job.changeStatus(JobStatus.DONE);
			}
			return null;
		}

	};

	protected ScheduledThreadPoolExecutor executor;

	public JobExecutorImpl() {
		// The pool has 16 core threads. They are daemon threads named job-0, job-1 and so on, so
		// they do not keep the JVM alive.
		executor = new ScheduledThreadPoolExecutor(16,
				new ThreadFactoryBuilder().setNameFormat("job-%d").setDaemon(true).setPriority(Thread.NORM_PRIORITY).build());
	}

	public JobExecutorImpl(ScheduledThreadPoolExecutor executor) {
		if (executor == null) {
			throw new NullPointerException("executor");
		}
		this.executor = executor;
	}

	@Override
	public Future<Void> schedule(IJob<Void> job) throws Exception {
		if (job == null) {
			throw new IllegalArgumentException("cannot schedule null job");
		} else {
			try {
				JobDelegate delegate = new JobDelegate(job);
				// SUBMITED is set before submit so that it cannot overwrite the RUNNING status the
				// delegate sets on a pool thread.
				job.changeStatus(JobStatus.SUBMITED);
				Future<Void> future = executor.submit(delegate);
				return future;
			} catch (Throwable e) {
				// A submit failure, such as a rejection after dispose(), is logged and rethrown.
				// The job's status stays SUBMITED.
				logger.log(Level.SEVERE, "Error submitting job. Rethrowing exceptin. job=" + StringUtils.safeToString(logger, job), e);
				throw e;
			}
		}
	}

	@Override
	public Future<Void> schedule(IJob<Void> job, long delay, TimeUnit unit) throws Exception {
		// The cast picks the Callable overload, because IJob is both Callable and Runnable. The
		// pool runs job.call() directly, without JobDelegate.
		return executor.schedule((Callable<Void>) job, delay, unit);
	}

	@Override
	public Future<Void> scheduleAtFixedRate(IJob<Void> job, long initialDelay, long period, TimeUnit unit) throws Exception {
		// scheduleAtFixedRate accepts only a Runnable, so job.run() is what repeats. For a Job,
		// run() catches exceptions, so one failed run does not stop the repetition.
		return (Future<Void>) executor.scheduleAtFixedRate(job, initialDelay, period, unit);
	}

	@Override
	public void dispose() {
		// After shutdown() the pool rejects new schedules, which then throw from schedule().
		executor.shutdown();
	}

}
