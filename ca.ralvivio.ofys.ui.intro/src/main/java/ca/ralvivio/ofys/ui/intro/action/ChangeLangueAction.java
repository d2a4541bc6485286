/*
 * Supplies two shared menu actions, French and English, and restarts the application in the other
 * language. getFrancais and getEnglish set up the static instances from the default locale.
 * setActiveAction later updates both from a language code. run asks the user to confirm, then
 * starts the external launcher and closes the workbench.
 */
package ca.ralvivio.ofys.ui.intro.action;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.library.UI;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ChangeLangueAction.
 */
public class ChangeLangueAction extends Action {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(ChangeLangueAction.class.getName());

	/** The o fr. */
	public static ChangeLangueAction oFr = new ChangeLangueAction();
	
	/** The o en. */
	public static ChangeLangueAction oEn = new ChangeLangueAction();

	/**
	 * Gets the francais.
	 * 
	 * @return the francais
	 */
	public static ChangeLangueAction getFrancais() {
		String strLang = Locale.getDefault().getLanguage();

		oFr.setId("FR");
		oFr.setText(Messages.getString("ChangeLangueAction.FRANCAIS"));
		oFr.setDescription(Messages.getString("ChangeLangueAction.OFYS_FR"));
		
		// The current language's entry is checked and disabled so it cannot be picked again. For
		// example, a default language of "fr" leaves French checked and disabled.
		oFr.setEnabled(!strLang.equals("fr"));
		oFr.setChecked(strLang.equals("fr"));
		return oFr;
	}

	/**
	 * Gets the english.
	 * 
	 * @return the english
	 */
	public static ChangeLangueAction getEnglish() {
		String strLang = Locale.getDefault().getLanguage();

		oEn.setId("EN");
		oEn.setText(Messages.getString("ChangeLangueAction.ENGLISH"));
		oEn.setDescription(Messages.getString("ChangeLangueAction.OFYS_ENGLISH"));
		
		oEn.setEnabled(!strLang.equals("en"));
		oEn.setChecked(strLang.equals("en"));
		return oEn;
	}

	/**
	 * Sets the active action.
	 * 
	 * @param newLang
	 *            the new active action
	 */
	public static void setActiveAction(String newLang) {

		// Upper-casing accepts "fr" as well as "FR". A code other than FR or EN leaves both
		// entries enabled and unchecked.
		newLang = newLang.toUpperCase();

		oFr.setEnabled(!newLang.equals("FR"));
		oFr.setChecked(newLang.equals("FR"));

		oEn.setEnabled(!newLang.equals("EN"));
		oEn.setChecked(newLang.equals("EN"));

	}

	/**
	 * Run.
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		ChangeLangueAction.switchLanguage(false);
	}

	/**
	 * Switch language.
	 * 
	 * @param seeNoUpdateMsg
	 *            the see no update msg
	 * @return true, if the user confirmed the change
	 */
	public static boolean switchLanguage(boolean seeNoUpdateMsg) {
		boolean mustGo = true;
		// The install folder is the parent of the platform's workspace location, and the launcher
		// jar is expected in its launcher subfolder.
		File installPath = new File(Platform.getLocation().toString()).getParentFile();
		try {
			mustGo = MessageDialog.openConfirm(UI.getWorkbenchShell(),
					Messages.getString("ChangeLangueAction.CHANGEMENT_DE_LANGUE"),
					Messages.getString("CHANGE_LANGUAGE.message"));
			if ((PlatformUI.getWorkbench() != null) && (mustGo)) {
				String[] command = { "java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar",
						"-change-langage" };

				// The launcher starts as a separate process before the perspectives and the
				// workbench are closed.
				Runtime.getRuntime().exec(command);
				PerspectiveManager.closeAll(true);
				PlatformUI.getWorkbench().close();
			}

		} catch (IOException e) {
			logger.log(Level.SEVERE, "Erreur", e);
		}
		// Returns the user's answer, which is still true if starting the launcher failed with an
		// IOException.
		return mustGo;
	}
}
