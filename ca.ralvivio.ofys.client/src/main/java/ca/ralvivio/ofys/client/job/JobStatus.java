package ca.ralvivio.ofys.client.job;

/**
 * Job.changeStatus turns DONE into CANCELED while the status is CANCELING. Every other value
 * replaces the status directly.
 */
public enum JobStatus {
	// INITIALIZED - Created but not running
	INITIALIZED,
	// SUBMITED - Submited to the executor but waiting for execution
	SUBMITED,
	// RUNNING - Currently executing
	RUNNING,
	// CANCELING - Someone requested cancelation but it is still running
	// The job implementation should use this flag to stop itself
	CANCELING,
	// CANCELED - The job implementation honored the cancel request and stopped itself
	CANCELED,
	// FAILED - The job threw an exception that stoped it
	FAILED,
	// DONE - Job is done
	DONE
}
