/*
 * Locates a launcher jar in a "launcher" folder under the parent of the platform workspace
 * location and runs it as a separate java process. The version check starts the jar with version
 * flags. It drains the jar's error stream on a daemon thread and parses its standard output
 * through OfysLauncherStreamGobbler into a VersionInfo, whose update flags decide validity. The
 * restart and update paths start the jar with -wait and then close all perspectives and the
 * workbench, so the launcher is already running when this application shuts down.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.intro.OfysLauncherStreamGobbler;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.library.DaemonThread;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class LauncherTool {
    private static final Logger logger = Logger.getLogger(LauncherTool.class.getName());

    /**
     * The install folder is the parent of the platform location's directory. The three fields
     * below are built from it in declaration order, so they must stay after it.
     */
    private File installFolder = new java.io.File(Platform.getLocation().toString()).getParentFile();
    private File launcherFolder = new File(installFolder, "launcher");
    private File launcherFile = new File(launcherFolder, "OfysLauncher.jar");
    private String launcherFilePath = launcherFile.getAbsolutePath();
    
    public LauncherTool() {
        // A missing jar only logs a warning, and only outside debug mode. The object is still
        // built, and later calls still try to run the same path.
        if (!launcherFile.exists()) {
            boolean inDebugMode = Application.get().getGlobalInstances().inDebugMode();
            if (!inDebugMode) {
                logger.log(Level.WARNING, "Erreur", String.format("%s est absent...", launcherFilePath));
            }
        }
    }
    /**
     * Returns false only when the launcher reports mustUpdateNow or updateAvailabled as
     * Boolean.TRUE. A null flag counts as false through Boolean.TRUE.equals. A null VersionInfo,
     * such as after an IOException starting the process, counts as valid.
     */
    public boolean isInstalledVersionValid() {
        boolean valid;
        if (launcherFilePath != null) {
            OfysLauncherStreamGobbler.VersionInfo version = getInstalledVersionInfo();
            if (version != null) {
                valid = !Boolean.TRUE.equals(version.mustUpdateNow) && 
                        !Boolean.TRUE.equals(version.updateAvailabled);
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }
    private OfysLauncherStreamGobbler.VersionInfo getInstalledVersionInfo() {
        OfysLauncherStreamGobbler.VersionInfo versionInfo = null;
        if (launcherFilePath != null) {
            // Standard error is read on its own daemon thread while standard output is read on
            // this thread, so a full error pipe cannot stall the child during parsing. Being a
            // daemon, that reader does not keep the JVM alive.
            String command[] = {"java", "-jar", launcherFilePath, "-versioninfo", "-need-normal-stream"};
            try {
                Process proc = Runtime.getRuntime().exec(command);
                final OfysLauncherStreamGobbler errputGobbler = new OfysLauncherStreamGobbler(proc.getErrorStream(), "A ERR");
                Thread errT = new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        errputGobbler.getProp();
                    }
                });
                errT.start();
                OfysLauncherStreamGobbler outputGobbler = new OfysLauncherStreamGobbler(proc.getInputStream(), "A OUT");
                versionInfo = outputGobbler.getProp();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Erreur", e);
            }
        }
        return versionInfo;
    }
    
    /**
     * The workbench is fetched before anything is launched, so a failure there starts no process.
     * The launcher with -wait is started before perspectives and the workbench close. Exceptions
     * inside are logged and not rethrown.
     */
    public void doRestart() throws Exception {
        if (launcherFilePath != null) {
            try {
                IWorkbench workbench = PlatformUI.getWorkbench();
                
                String command[] = {"java", "-jar", launcherFilePath, "-wait"};
                Runtime.getRuntime().exec(command );
                PerspectiveManager.closeAll(true);
                workbench.close();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to run launcher in restart mode", e);;
            }
        } else {
            throw new IllegalStateException("no launcher found");
        }
    }

    /**
     * Same sequence as doRestart, with -update-ofys added to the launcher arguments.
     */
    public void forceUpdate() throws Exception {
        if (launcherFilePath != null) {
            try {
                IWorkbench workbench = PlatformUI.getWorkbench();
                
                String command[] = {"java", "-jar", launcherFilePath, "-update-ofys", "-wait"};
                Runtime.getRuntime().exec(command );
                PerspectiveManager.closeAll(true);
                workbench.close();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to run launcher in update mode", e);;
            }
        } else {
            throw new IllegalStateException("no launcher found");
        }
    }
}
