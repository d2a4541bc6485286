/*
 * A Runnable that processes one received notification message.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

public interface IConsumeTask extends Runnable {
	@Override
	void run();
}
