/*
 * Starts the launcher jar with -change-langage and asks the user whether to restart now. On yes,
 * it starts the launcher again with -wait and then closes all perspectives and the workbench. The
 * return value is the user's answer.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LoginChangeLanguage {
    private static final Logger logger = Logger.getLogger(LoginChangeLanguage.class.getName());

    public static boolean switchLanguage(Shell shell) {
        return switchLanguage(shell, false);
    }

    /**
     * mustGo starts true, so if starting the first process throws, the question is never asked and
     * true is returned after logging.
     */
    public static boolean switchLanguage(Shell shell, boolean seeNoUpdateMsg) {
        boolean mustGo = true;
        File installPath = new java.io.File(Platform.getLocation().toString()).getParentFile();
        String command[] = {"java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar", "-change-langage"};
        try {
            Runtime.getRuntime().exec(command);
            
            mustGo = MessageUtil.askQuestion(shell, Messages.getString("CHANGE_LANGUAGE.message"), false);
            // The language-change process has already been started whether the user answers yes or
            // no; only the restart depends on the answer and on a workbench being present.
            if (PlatformUI.getWorkbench() != null && mustGo) {
                String restartCommand[] = {"java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar", "-wait"};
                Runtime.getRuntime().exec(restartCommand);
                PerspectiveManager.closeAll(true);
                PlatformUI.getWorkbench().close();
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Erreur", e);
        }
        return mustGo;
    }
}
