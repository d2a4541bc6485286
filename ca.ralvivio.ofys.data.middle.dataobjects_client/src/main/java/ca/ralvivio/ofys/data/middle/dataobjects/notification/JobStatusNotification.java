package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.status.IStatus;

/**
 * Notification sent to client to update job status
 * 
 * 
 */
public final class JobStatusNotification extends Notification {

	private static final long serialVersionUID = -3638477017543250558L;

	private final IStatus status;

	private final String jobId;

	private final String jobDescription;

	/**
	 * Constructs a job status notification
	 * 
	 * @param jobDescription
	 * @param jobId
	 * 
	 * @param status
	 */
	public JobStatusNotification(final String jobId, final String jobDescription, final IStatus status) {
		// Always HIGH, and id and sessionId start null; sessionId can still be set later through
		// setSessionId.
		super(Priority.HIGH);
		// status is required, while jobId and jobDescription may be null and then print as "null"
		// in toString.
		if (status == null) {
			throw new NullPointerException("status");
		}
		this.status = status;
		this.jobId = jobId;
		this.jobDescription = jobDescription;
	}

	public IStatus getStatus() {
		return status;
	}

	/**
	 * 
	 * @return
	 * @see #jobId
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * 
	 * @return
	 * @see #jobDescription
	 */
	public String getJobDescription() {
		return jobDescription;
	}

	@Override
	public String toString() {
		return "JobStatusNotification [jobId=" + jobId + ", jobDescription=" + jobDescription + ", status=" + status + "]";
	}

}
