package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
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

/**
 * A tool to show a window and stop automatically the session when idle for too long
 */
public final class ClientSessionTimeoutTool {

    private static final Logger logger = Logger.getLogger(ClientSessionTimeoutTool.class.getName());

    /**
     * Static singleton instance of ClientSessionTimeoutTool
     */
    private static ClientSessionTimeoutTool instance;
    /**
     * Kept static and registered once per init call. Calling init again adds another listener and
     * replaces the instance.
     */
    private static GlobalInstancesListener sessionListener;

    /**
     * Returns a singleton instance of ClientSessionTimeoutTool
     */
    public static ClientSessionTimeoutTool getInstance() {
        return instance;
    }

    /**
     * The time that the user was inactive in minutes
     */
    private volatile int time;

    private volatile boolean stopTimer;
    
    private volatile boolean loggingOut;


    /**
     * Action class used to reset the timer
     */
    private Listener actionListener = new Listener() {
        public void handleEvent(Event event) {
            if(logger.isLoggable(Level.FINEST)) {
                logger.finest(event.toString());
            }
            resetTimer();
        }
    };

    /**
     * Reference to the tool thread
     */
    private Thread thread;

    /**
     * Initializes the tool
     */
    public static void init() {
        // set the instance to this
        instance = new ClientSessionTimeoutTool();

        // session listener
        sessionListener = new GlobalInstancesAdapter() {
            // A null session stops the timer and any other session starts it, including a change
            // from one session to another.
            public void sessionChanged() {
                XSession session = Application.get().getGlobalInstances().getSession();
                if (session == null) {
                    instance.stopTimer ();
                } else {
                    instance.startTimer();
                }
            }

        };

        Application.get().getGlobalInstances().addGlobalInstancesListener(sessionListener);
    }

    /**
     * Creates a new ClientSessionTimeoutTool
     */
    private ClientSessionTimeoutTool() {
        // thread used to check session stop time
        thread = new DaemonThread(new Runnable() {
            public void run() {
                ClientSessionTimeoutTool.this.run();
            }
        });
    }

    /**
     * Starts the timer
     */
    public void startTimer() {
       // A Thread can be started only once. If this thread has already ended, for example after an
       // interrupt, start throws IllegalThreadStateException.
       if (!thread.isAlive()) {
            thread.start();
        }
       // The counter is not reset here, so idle minutes counted before a stop carry over.
       stopTimer = false;
     
       Display current = Display.getCurrent();
       
       if (current == null) {
           current = Display.getDefault();
       }
       
       // syncExec runs the runnable right away on the UI thread and otherwise blocks until the UI
       // thread runs it.
       current.syncExec(new Runnable() {
            public void run() {
                // add action Listener
                Display.getDefault().addFilter(SWT.KeyDown, actionListener);
                Display.getDefault().addFilter(SWT.MouseMove, actionListener);
            }
        });
    }

    /**
     * Stops the timer
     */
    public void stopTimer() {
    	stopTimer = true;

        // The filters are removed asynchronously, so stopTimer never blocks a non-UI caller.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // remove action Listeners
                Display.getDefault().removeFilter(SWT.KeyDown, actionListener);
                Display.getDefault().removeFilter(SWT.MouseMove, actionListener);
            }
        });
    }

    /**
     * Resets the timer
     */
    public void resetTimer() {
        this.time = 0;
    }

    /**
     * Runnable method that gets called when this tool is run
     */
    private void run() {
        try {
            for (;;) {
                TimeUnit.MINUTES.sleep(1);
                XSession session = Application.get().getGlobalInstances().getSession();
                logger.finer("time=" + time);
                // Counting pauses while stopped, while a lock is in progress, or when there is no
                // session.
                if (!stopTimer && !loggingOut && session != null) {
                	time++;
                    // The threshold is read again every minute, so a change in the preferences
                    // applies without a restart.
                    int stopTime = getInactionTimeThreshold(session);
                    boolean shouldLockSession = time >= stopTime;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer(String.format("stoptime=%s vs timeSinceLastEvent=%s", stopTime, time));
                    }

                    // A notimeout.txt in the parent folder of OFYS_HOME disables locking.
                    if (shouldLockSession && ! new File (LibPlugin.OFYS_HOME + "/../notimeout.txt").exists()) {
                    	lockSession(session);
                    }
                }
            }
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "Automatic session and application closer was interrupted", e);
            return;
        }
    }

    /**
     * @param session The session to use
     * @return The inactionTimer-value divided by four, which is the threshold time in which the session will close the user out (if nothing changes).
     */
    private int getInactionTimeThreshold(XSession session) {
        if (session != null) {
            XClientPreferences clientPreferences =  session.getClientPreferences();
            if (clientPreferences != null) {
                Integer inactionTimer = clientPreferences.getInactionTimer();
                if (inactionTimer != null) {
                    // Integer division: 60 gives 15 minutes and 10 gives 2. If the timer is not
                    // set, the fallback below is 15.
                    return inactionTimer / 4;
                }
            }
        }
        logger.warning("Failed to get inactionTimeThreshold from clientPrefenreces, using default 15 min");
        return 15;
    }
    
    /**
     * Method used to lock the session
     */
    private void lockSession(XSession session ) {
        if (logger.isLoggable(Level.INFO)) {
            int stopTime = getInactionTimeThreshold(session);

            logger.info("Locking session because of inactivity; inactivity threshold = "
                    + (stopTime == -1 ? "unset" : stopTime));
        }

        // lockSessionAndWait runs on this checker thread. The counter isn't reset afterwards, so
        // without any input the session locks again a minute later.
        loggingOut = true;
        IntroPlugin.getDefault().lockSessionAndWait();
        loggingOut = false;
    }

}
