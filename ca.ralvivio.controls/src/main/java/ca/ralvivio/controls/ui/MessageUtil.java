/*
 * Shows the application's modal message boxes (warning, error, information and yes/no question)
 * through MyMessageDialog, with titles and button labels looked up from Messages. Public helpers
 * pick a title key and a dialog kind, then delegate to one of the private open methods. Those
 * methods build the dialog and hand it to UI.openDialogInUIThread, and the question helpers turn
 * the returned button index into a boolean. Overloads without a Shell use UI.getWorkbenchShell()
 * as the parent.
 */
package ca.ralvivio.controls.ui;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialog;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class MessageUtil {
	private static final Logger logger = Logger.getLogger(MessageUtil.class.getName());

	/**
	 * Button labels are resolved once when the class loads; the private open methods pass them as
	 * button arrays, so their order there fixes the returned indices.
	 */
	public static final String CONFIRMER = Messages.getString("CONFIRMER"); //$NON-NLS-1$
	public static final String ANNULER= Messages.getString("ANNULER"); //$NON-NLS-1$
	public static final String YES = Messages.getString("YES"); //$NON-NLS-1$
	public static final String NO = Messages.getString("NO"); //$NON-NLS-1$
	public static final String OK = Messages.getString("OK"); //$NON-NLS-1$
	public static final String CANCEL= Messages.getString("CANCEL"); //$NON-NLS-1$

	/**
	 * Uses the workbench shell as parent; the message is shown as a warning-styled box because it
	 * goes through errorMsg.
	 */
	public static void cannotConnectToServerExceptionMsg() {
		errorMsg(UI.getWorkbenchShell(), Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA")); //$NON-NLS-1$
	}

	public static void cannotConnectToServerExceptionMsg(Shell shell) {
		errorMsg(shell, Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA")); //$NON-NLS-1$
	}

	public static void unexpectedExceptionMsg(Shell parent) {
		bugMsg(parent, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")); //$NON-NLS-1$
	}

	@Deprecated
	public static void unexpectedExceptionMsg() {
		bugMsg(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")); //$NON-NLS-1$
	}

	@Deprecated
	public static void unexpectedExceptionMsg(Exception e) {
		unexpectedExceptionMsg(UI.getWorkbenchShell(), e);
	}

	/**
	 * A message containing the text "java.net.UnknownHostException" is reported as a server
	 * connection failure. Any other message is appended below the generic unexpected-error text in
	 * an error box. A null exception gets the generic text alone.
	 */
	public static void unexpectedExceptionMsg(Shell shell, Exception e) {
		if (e != null) {
			// The null check matters because getMessage() may return null, and calling contains on
			// it would throw.
			if (e.getMessage() != null && e.getMessage().contains(java.net.UnknownHostException.class.getName())) {
				MessageUtil.cannotConnectToServerExceptionMsg(shell);
			} else {
				bugMsg(shell, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			unexpectedExceptionMsg(shell);
		}
	}

	@Deprecated
	public static void warningMsg(String msg) {
		openWarning(UI.getWorkbenchShell(), Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
	}
	
	public static void warningMsg(Shell shell, String msg) {
		openWarning(shell, Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
	}
	
	/**
	 * Uses the same warning kind and title as warningMsg; only the callers' message text differs.
	 */
	public static void errorMsg(Shell shell, String msg) {
		openWarning(shell, Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
	}

	public static void bugMsg(Shell parent, String msg) {
		openError(parent, Messages.getString("ERREUR"), msg); //$NON-NLS-1$
	}

	@Deprecated
	public static void bugMsg(String msg) {
		openError(UI.getWorkbenchShell(), Messages.getString("ERREUR"), msg); //$NON-NLS-1$
	}

	public static void infoMsg(Shell parent, String msg) {
		openInformation(parent, Messages.getString("INFORMATION"), msg); //$NON-NLS-1$
	}

	public static boolean askAreYouSure(Shell shell) {
		return openQuestion(shell, Messages.getString("QUESTION"), Messages.getString("ETES_VOUS_CERTAINS"), true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean askQuestion(Shell shell, String msg) {
		return openQuestion(shell, Messages.getString("QUESTION"), msg, true); //$NON-NLS-1$
	}

	public static boolean askQuestion(Shell shell, String msg, boolean defaultChoice) {
		return openQuestion(shell, Messages.getString("QUESTION"), msg, defaultChoice); //$NON-NLS-1$
	}

	public static boolean askQuestion(Shell shell, String title, String msg, boolean defaultChoice) {
		return openQuestion(shell, title, msg, defaultChoice);
	}

	/**
	 * @param parent parent
	 * @param title title
	 * @param message msg
	 * 
	 * @return true if choosen, false if not choosen
	 */
	private static boolean openConfirm(Shell parent, String title, String message) {
		// OK is index 0, so true means OK was pressed; any other returned index, including Cancel
		// at 1, gives false.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { OK, CANCEL }, 0); 

		if (UI.openDialogInUIThread(dialog) == 0){
			return true;
		}
		return false;
	}

	private static void openError(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.ERROR, new String[] { OK }, 0); 
		UI.openDialogInUIThread(dialog);
	}

	private static void openInformation(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.INFORMATION, new String[] { OK }, 0); 
		UI.openDialogInUIThread(dialog);
	}

	private static boolean openQuestion(Shell parent, String title, String message, boolean defaultChoice) {
		// defaultChoice picks the default button: true makes YES (index 0) the default, false
		// makes NO (index 1). The result is true only when the dialog returns 0, that is YES.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { YES, NO }, defaultChoice ? 0 : 1); 
		if (UI.openDialogInUIThread(dialog) == 0){
			return true;
		}
		return false;
	}

	private static void openWarning(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.WARNING , new String[] { OK }, 0); 
		UI.openDialogInUIThread(dialog);
	}
}
