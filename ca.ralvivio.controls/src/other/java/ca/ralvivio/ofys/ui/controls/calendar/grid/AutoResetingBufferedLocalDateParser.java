/*
 * Wraps the digit buffer so that a pause in typing clears it. Each accepted digit cancels the
 * pending reset and schedules a new one after the configured delay on a daemon timer thread. The
 * wrapped parser doubles as the lock, so feeding, parsing and resets from the timer thread never
 * interleave. main opens a demo shell where Enter parses against today, Escape clears, and other
 * keys are fed.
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
    private final BufferedLocalDateParser dateParser;
    /**
     * Pending reset; read and replaced only while holding the lock on dateParser.
     */
    private TimerTask resetTask;
    private final Timer resetTimer;
    private final long delay;

    private final class MyTimerTask extends TimerTask {

        public MyTimerTask() {}

        @Override
        public void run() {
            reset();
        }
    }

    public AutoResetingBufferedLocalDateParser(long autoResetingDelay) {
        delay = autoResetingDelay;
        dateParser = new BufferedLocalDateParser();
        // Daemon thread, so a pending reset does not keep the JVM alive.
        resetTimer = new Timer("reset", true);
    }

    public void feed(char c) {
        // Non-digits are dropped before locking, so they neither reach the buffer nor restart the
        // countdown.
        if (StringUtils.isNumeric(c)) {
            synchronized (dateParser) {
                dateParser.feed(c);
                scheduleNewReset();
            }
        }
    }

    private void scheduleNewReset() {
        if (resetTask != null) {
            resetTask.cancel();
            // purge removes the cancelled task from the timer's queue, so fast typing does not
            // pile up cancelled tasks.
            resetTimer.purge();
        }
        resetTask = new MyTimerTask();
        resetTimer.schedule(resetTask, delay);
    }

    public LocalDate parseAndReset(LocalDate completionDate) {
        synchronized (dateParser) {
            // The pending reset stays scheduled. Any digit typed afterwards cancels it, so when it
            // does fire, the buffer it clears is already empty.
            LocalDate date = dateParser.parseAndReset(completionDate);
            return date;
        }
    }

    public void reset() {
        synchronized (dateParser) {
            dateParser.reset();
        }
    }

    public static void main(String[] args) throws Exception  {
        // A three-second pause clears the typed digits.
        final AutoResetingBufferedLocalDateParser dateSelector = new AutoResetingBufferedLocalDateParser(3000);
        final LocalDate today = LocalDate.today();
        final Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (UI.CR(e)) {
                    LocalDate date = dateSelector.parseAndReset(today);
                    System.out.println(date);
                } 
                else if (UI.ESC(e)) {
                    dateSelector.reset();
                }
                else {
                    dateSelector.feed(e.character);
                }
            }
        });
        shell.pack();
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
}
