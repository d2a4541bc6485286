/*
 * Asks the launcher jar to create a desktop shortcut and reports the outcome in the status bar
 * under the key create-shortcut.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.ui.controls.statusbar.StatusMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class LoginCreateShortcut {
    private static final Logger logger = Logger.getLogger(LoginCreateShortcut.class.getName());

    public static void createShortcut() {
        try {
            File installPath = new java.io.File(Platform.getLocation().toString()).getParentFile();
            String command[] = {"java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar", "-create-shortcut"};
            Runtime.getRuntime().exec(command);
            // Success is reported as soon as the process starts, because exec does not wait for
            // the launcher and its exit result is not checked. Status messages are skipped when no
            // StatusMessageManager instance exists.
            if (StatusMessageManager.getInstance() != null) {
                StatusMessageManager.getInstance().setMessage("create-shortcut", "Le raccourci a été créé sur votre bureau.");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Erreur", e);
            if (StatusMessageManager.getInstance() != null) {
                StatusMessageManager.getInstance().setMessage("create-shortcut", "Le raccourci n'a pas été créé sur votre bureau.");
            }
        }
    }
}
