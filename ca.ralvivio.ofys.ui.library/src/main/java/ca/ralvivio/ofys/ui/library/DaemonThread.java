/*
 * Thread whose every constructor marks it as a daemon, so it never keeps the JVM running once only
 * daemon threads remain.
 */
package ca.ralvivio.ofys.ui.library;

public class DaemonThread extends Thread {

	public DaemonThread(final Runnable target) {
		super(target);
		setDaemon(true);
	}

	public DaemonThread(final Runnable target, final String name) {
		super(target, name);
		setDaemon(true);
	}

	public DaemonThread() {
		setDaemon(true);
	}

	public DaemonThread(final String name) {
		super(name);
		setDaemon(true);
	}

}
