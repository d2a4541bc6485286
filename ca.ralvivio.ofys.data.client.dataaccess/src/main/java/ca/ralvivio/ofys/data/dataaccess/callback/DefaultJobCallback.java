/*
 * JobCallback that falls back to BaseAccessorClient.defaultStatusHandler when no handler is given;
 * the forms without a title pass an empty title, so the job is named just "...".
 */
package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;

public class DefaultJobCallback extends JobCallback {
	public DefaultJobCallback() {
		super(BaseAccessorClient.defaultStatusHandler);
	}

	public DefaultJobCallback(final String title) {
		super(title, BaseAccessorClient.defaultStatusHandler);
	}

	public DefaultJobCallback(final IStatusHandler statusHandler) {
		super(statusHandler);
	}

	public DefaultJobCallback(final String title, final IStatusHandler statusHandler) {
		super(title, statusHandler);
	}
}
