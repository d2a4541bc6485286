package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Tool (a thread/process) that is watching if the application is idle for too long. If the application is idle for over 3h, the application is closed.
 */
public final class ApplicationTimeoutTool {
    private static final Logger logger = Logger.getLogger(ApplicationTimeoutTool.class.getName());

    /**
     * Volatile because input events on the UI thread reset it while the daemon thread increments
     * it.
     */
    private volatile int idleTimeInMinute;

    private Listener actionListener;

    /**
     * Static singleton instance of ApplicationTimeoutTool
     */
    private static ApplicationTimeoutTool instance;

    /**
     * Returns a singleton ApplicationTimeoutTool instance.
     */
    public static ApplicationTimeoutTool getInstance() {
        return instance;
    }

    /**
     * Constructs a new ApplicationTimeoutTool instance.
     */
    public ApplicationTimeoutTool() {
        // Each construction replaces the singleton and starts another watcher thread.
        this.instance = this;

        // action launcher
        actionListener = new Listener() {
            public void handleEvent(Event event) {
                resetTimer();
            }
        };

        // thread used to check the idle time
        Thread thread = new DaemonThread(new Runnable() {
            public void run() {
                ApplicationTimeoutTool.this.run();
            }
        });

        thread.start();

        // Filters are added on the UI thread, so any key press or mouse move anywhere in the
        // display resets the counter.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // add action Listener
                Display.getDefault().addFilter(SWT.KeyDown, actionListener);
                Display.getDefault().addFilter(SWT.MouseMove, actionListener);
            }
        });
    }

    /**
     * Resets the idle time counter
     */
    public void resetTimer() {
        idleTimeInMinute = 0;
    }

    /**
     * Runnable method that gets called when this tool is run
     */
    private void run() {
        try {
            for (;;) {
                TimeUnit.MINUTES.sleep(1);
                idleTimeInMinute++;

                // Three hours is 180 minutes, checked once a minute, so a quit happens after about
                // 180 idle minutes.
                boolean shouldForceQuit = idleTimeInMinute >= TimeUnit.HOURS.toMinutes(3);
                
                // A notimeout.txt in the parent folder of OFYS_HOME suppresses the quit. The
                // counter keeps growing, so the file is checked again every minute.
                if (shouldForceQuit && ! new File (LibPlugin.OFYS_HOME + "/../notimeout.txt").exists()) {
                	forceQuit();
                }
            }
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "Automatic application closer was interrupted", e);
            return;
        }

    }

    /**
     * Method used to close the application
     */
    private void forceQuit() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // Nothing to close once the display is gone.
        if (display.isDisposed()) {
            return;
        }

        display.syncExec(new Runnable() {
            public void run() {
                // Runs on the UI thread and is skipped if the workbench is already closing, so
                // repeated checks don't close it twice.
                if (!workbench.isClosing()) {
                    PerspectiveManager.closeAll(true);
                    workbench.close();
                }
            }
        });
    }
}
