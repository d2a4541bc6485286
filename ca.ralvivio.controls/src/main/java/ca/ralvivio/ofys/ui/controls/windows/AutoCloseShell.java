package ca.ralvivio.ofys.ui.controls.windows;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

public final class AutoCloseShell {

	/**
	 * A daemon timer, so pending closes never keep the JVM alive. All tasks share one thread and
	 * run in order.
	 */
	private static final Timer timer = new Timer(true); 
	
	/**
	 * Classe non instanciable
	 */
	private AutoCloseShell() {
		throw new UnsupportedOperationException();
	}
	
	public static void schedule(final Shell target, final long delay) {
		if (target == null) throw new IllegalArgumentException("target is null");
		if (delay < 0) throw new IllegalArgumentException("delay < 0");
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The close runs on the shell's UI thread; a shell that was already disposed is skipped.
				if (!target.isDisposed()) target.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!target.isDisposed()) target.close();
					}
				});
			}
		};
		
		timer.schedule(timerTask, delay);
	}

}
