/*
 * Thread factory for the message-queue pools: each thread is a daemon named with the prefix and a
 * per-factory counter starting at 1.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after the given prefix ("rabbitmq-executor-1", ...), so the
 * message-queue pools never keep the JVM alive.
 */
public class RabbitMqThreadFactory implements ThreadFactory {

	private final String namePrefix;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public RabbitMqThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
		thread.setDaemon(true);
		return thread;
	}
}
