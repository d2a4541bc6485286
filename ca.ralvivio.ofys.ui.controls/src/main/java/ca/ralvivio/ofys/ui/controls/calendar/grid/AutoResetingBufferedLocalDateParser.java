/*
 * Collects typed digits into a date buffer that clears itself after a quiet period. Each accepted
 * digit goes to a BufferedLocalDateParser and restarts a one-shot timer task whose run calls
 * reset. Feeding, parsing and resetting all lock on the wrapped parser, because the timer thread
 * and the caller's thread both reach it.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class AutoResetingBufferedLocalDateParser {

	private final class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			reset();
		}
	}

	private final BufferedLocalDateParser dateParser;
	private TimerTask resetTask;
	private final Timer resetTimer;
	private final long delay;

	/**
	 * @param autoResetingDelay delay in milliseconds after the last fed character before the buffer is reset
	 */
	public AutoResetingBufferedLocalDateParser(final long autoResetingDelay) {
		super();
		this.delay = autoResetingDelay;
		this.dateParser = new BufferedLocalDateParser();
		// Daemon timer, so a pending reset does not keep the JVM alive after the UI exits.
		this.resetTimer = new Timer("reset", true);
	}

	public void feed(char c) {
		// Non-numeric characters are dropped and do not restart the countdown.
		if (StringUtils.isNumeric(c)) {
			synchronized (this.dateParser) {				
				this.dateParser.feed(c);
				this.scheduleNewReset();
			}
		}
	}

	/**
	 * Runs only under the parser lock, which serializes access to resetTask. The old task is
	 * cancelled and purged from the timer queue, so only the latest digit's deadline stays
	 * pending: with a 3000 ms delay, digits at 0 ms and 2000 ms give one reset at 5000 ms.
	 */
	private void scheduleNewReset() {
		boolean purge = false;
		if (resetTask != null) {
			this.resetTask.cancel();
			purge = true;
		}
		this.resetTask = new MyTimerTask();
		if (purge) {
			this.resetTimer.purge();
		}
		this.resetTimer.schedule(this.resetTask, this.delay);
	}
	
	public LocalDate parseAndReset(LocalDate completionDate) {
		synchronized (this.dateParser) {			
			return this.dateParser.parseAndReset(completionDate);
		}
	}

	public void reset(){
		synchronized (this.dateParser) {			
			this.dateParser.reset();
		}
	}

	public static void main(String[] args) throws Exception {
		final AutoResetingBufferedLocalDateParser dateSelector = new AutoResetingBufferedLocalDateParser(3000);
		final LocalDate today = LocalDate.today();
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (UI.CR(e)) {
					dateSelector.parseAndReset(today);
				} else if (UI.ESC(e)) {
					dateSelector.reset();
				} else {
					dateSelector.feed(e.character);
				}
			}
		});
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
	
}
