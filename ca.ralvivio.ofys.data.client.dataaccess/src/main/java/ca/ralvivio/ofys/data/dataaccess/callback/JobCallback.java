/*
 * Callback that keeps a background Eclipse Job, named after its title, running while the call is
 * pending. Each constructor schedules one CallbackJob and adds it to a shared static list. kill
 * ends that job with OK status, and killJobs cancels every listed job at once. killNextJob makes
 * the next constructed callback skip the job entirely.
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class JobCallback extends Callback {
	private static class CallbackJob extends Job {
		/**
		 * For example, the title "Save" gives a job named "Save...", and an empty title gives
		 * "...".
		 */
		private static String getJobName(final String source) {
			return source + "...";
		}

		private IProgressMonitor progressMonitor;

		public CallbackJob(final String name) {
			super(getJobName(name));
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			progressMonitor = monitor;
			// ASYNC_FINISH tells the Jobs framework that the job keeps running after run returns,
			// until kill or killJobs calls done.
			return ASYNC_FINISH;
		}
	}

	private static volatile boolean killNextJob;
	private static final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());
	private static final String VALIDATION = Messages.getString("VALIDATION");

	@Deprecated
	public static final JobCallback getNullCallback() {
		return new JobCallback(VALIDATION, JustLogStatusHandler.getInstance()) {
			@Override
			public void responseReceived(final ReturnObject response) {
			}
		};
	}

	public static void killJobs() {
		for (final Job job : jobs) {
			job.done(Status.CANCEL_STATUS);
		}
		jobs.clear();
	}

	/**
	 * Affects only the next JobCallback constructed on any thread: its constructor clears the flag
	 * and creates no job, so that callback's getJob returns null.
	 */
	public static void killNextJob() {
		killNextJob = true;
	}

	private CallbackJob job;
	private IProgressMonitor jobProgressMonitor;

	public JobCallback() {
		this(BaseAccessorClient.defaultStatusHandler);
	}

	public JobCallback(final IStatusHandler statusHandler) {
		this("", statusHandler);
	}

	public JobCallback(final String title) {
		this(title, BaseAccessorClient.defaultStatusHandler);
	}

	public JobCallback(final String title, final IStatusHandler statusHandler) {
		super(statusHandler);
		if (killNextJob) {
			killNextJob = false;
		} else {
			job = new CallbackJob(title);
			jobs.add(job);
			job.schedule();
			// Copied once at construction, so it holds whatever run has stored by then and is
			// never refreshed.
			jobProgressMonitor = job.progressMonitor;
		}
	}

	@Override
	public void kill() {
		super.kill();
		if (job != null) {
			job.done(Status.OK_STATUS);
		}
		// Also runs when no job was created; remove(null) then leaves the list unchanged, since
		// only real jobs are added.
		synchronized (jobs) {
			jobs.remove(job);
		}
	}

	public Job getJob() {
		return job;
	}

	public IProgressMonitor getJobProgressMonitor() {
		return jobProgressMonitor;
	}
}
