/*
 * A Runnable that publishes one notification. setNotification must be called before run, and
 * setToUserId optionally narrows delivery to one user.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

public interface IPublishTask extends Runnable {
	@Override
	void run();

	Notification getNotification();

	void setNotification(Notification notification);

	Integer getToUserId();

	void setToUserId(Integer toUserId);
}
