package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.ui.intro.login.LauncherTool;
import ca.ralvivio.ofys.ui.library.DaemonThread;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A tool to show a window and stop the software when a wrong version is used 
 */
public final class BadVersionCheckTool {

    private static final Logger logger = Logger.getLogger(BadVersionCheckTool.class.getName());

    private final LauncherTool launcherTool = new LauncherTool();

    /**
     * Creates a new BadVersionCheckTool
     */
    public BadVersionCheckTool() {
        // thread used to check the installed version
        Thread thread = new DaemonThread(new Runnable() {
            public void run() {
                BadVersionCheckTool.this.run();
            }
        });

        thread.start();
    }

    /**
     * Runnable method that gets called when this tool is run
     */
    private void run() {
        try {
            for (;;) {
                // The first check happens only after the first 30 minutes.
                TimeUnit.MINUTES.sleep(30);
                
                boolean valid = launcherTool.isInstalledVersionValid();
                
    			if (!valid) {
    	    		// Runs on this checker thread. Once it returns, the loop continues, so a
    	    		// still-invalid version is reported again every 30 minutes.
    	    		IntroPlugin.getDefault().badVersionAndWait();
    			}
            }
        } catch (InterruptedException e) {
            // An interrupt ends the checks for good.
            logger.log(Level.WARNING, "Automatic application closer was interrupted", e);
            return;
        }
    }

}
