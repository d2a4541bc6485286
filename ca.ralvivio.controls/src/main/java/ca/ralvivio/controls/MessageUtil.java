/*
 * Shows localized modal dialogs (warnings, errors, information and yes/no questions) for the UI.
 * Each public method picks a title and text from Messages and hands off to a private opener. The
 * opener builds a MyMessageDialog with the matching dialog type and button labels, then shows it
 * through UI.openDialogInUIThread. Overloads without a Shell use the workbench shell from UI as
 * the parent. Question methods turn the returned button index into a boolean, where index 0 is the
 * first button.
 */
package ca.ralvivio.controls;

import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialog;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class MessageUtil {
	private static final Logger logger = Logger.getLogger(MessageUtil.class.getName());
	
	/**
	 * Button labels are read from Messages once, when the class is initialized, and shared by
	 * every dialog built below.
	 */
	public static final String CONFIRMER = Messages.getString("CONFIRMER");
	public static final String ANNULER = Messages.getString("ANNULER");
	public static final String YES = Messages.getString("YES");
	public static final String NO = Messages.getString("NO");
	public static final String OK = Messages.getString("OK");
	public static final String CANCEL = Messages.getString("CANCEL");

	/**
	 * Uses the workbench shell as parent and shows the same text as the Shell overload below.
	 */
	public static void cannotConnectToServerExceptionMsg() {
		MessageUtil.errorMsg(UI.getWorkbenchShell(), Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}

	public static void cannotConnectToServerExceptionMsg(final Shell shell) {
		MessageUtil.errorMsg(shell, Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}

	public static void unexpectedExceptionMsg(Shell parent) {
		bugMsg(parent, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}
	
	/**
	 * Use the other method with a specific parent
	 */
	@Deprecated
	public static void unexpectedExceptionMsg() {
		MessageUtil.bugMsg(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}
	
	/**
	 * Use the other method with a specific parent
	 */
	@Deprecated
	public static void unexpectedExceptionMsg(Exception e) {
		unexpectedExceptionMsg(UI.getWorkbenchShell(), e);
	}

	/**
	 * A host-lookup failure is recognised only by the text java.net.UnknownHostException inside
	 * the exception message, and it gets the server-connection message instead. Other exceptions
	 * get the generic text, a blank line, then the exception message. A null exception gets the
	 * generic text alone.
	 */
	public static void unexpectedExceptionMsg(Shell shell, Exception e) {
		if (e != null) {
			if (e.getMessage()!=null && e.getMessage().contains("java.net.UnknownHostException")) {
				cannotConnectToServerExceptionMsg(shell);
			} else {
				MessageUtil.bugMsg(shell, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n" + e.getMessage());
			}
		} else {
			unexpectedExceptionMsg(shell);
		}
	}
	
	@Deprecated
	public static void warningMsg(final String msg) {
		MessageUtil.openWarning(UI.getWorkbenchShell(), Messages.getString("AVERTISSEMENT"), msg);
	}

	public static void warningMsg(final Shell shell, final String msg) {
		MessageUtil.openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}

	public static void errorMsg(final Shell shell, String msg) {
		MessageUtil.openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}

	public static void bugMsg(Shell parent, String msg) {
		MessageUtil.openError(parent, Messages.getString("ERREUR"), msg);
	}

	@Deprecated
	public static void bugMsg(String msg) {
		MessageUtil.openError(UI.getWorkbenchShell(), Messages.getString("ERREUR"), msg);
	}

	public static void infoMsg(Shell parent, String msg) {
		MessageUtil.openInformation(parent, Messages.getString("INFORMATION"), msg);
	}

	/**
	 * YES is the default button, and the result is true only when YES is chosen.
	 */
	public static boolean askAreYouSure(Shell shell) {
		return MessageUtil.openQuestion(shell, Messages.getString("QUESTION"), Messages.getString("ETES_VOUS_CERTAINS"), true);
	}

	public static boolean askQuestion(Shell shell, String msg) {
		return MessageUtil.openQuestion(shell, Messages.getString("QUESTION"), msg, true);
	}

	/**
	 * With defaultChoice false, NO becomes the default button, so pressing Enter by reflex answers
	 * no.
	 */
	public static boolean askQuestion(Shell shell, String msg, boolean defaultChoice) {
		return MessageUtil.openQuestion(shell, Messages.getString("QUESTION"), msg, defaultChoice);
	}
	
	public static boolean askQuestion(Shell shell, String title, String msg, boolean defaultChoice) {
		return MessageUtil.openQuestion(shell, title, msg, defaultChoice);
	}
	
	private static boolean openConfirm(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { OK,
				CANCEL }, 0);
		if (UI.openDialogInUIThread(dialog) == 0) {
			return true;
		} else {
			return false;
		}
	}

	private static void openError(Shell parent, String title, String message) {
		// Error, information and warning dialogs have a single OK button, so the returned index is
		// ignored.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.ERROR, new String[] { OK }, 0);
		UI.openDialogInUIThread(dialog);
	}

	private static void openInformation(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.INFORMATION, new String[] { OK }, 0);
		UI.openDialogInUIThread(dialog);
	}

	/**
	 * defaultChoice sets the default button index: true gives 0 (YES) and false gives 1 (NO). Only
	 * a result of 0 counts as yes, so NO or any other returned index gives false.
	 */
	private static boolean openQuestion(Shell parent, String title, String message, boolean defaultChoice) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.QUESTION, new String[] { YES,
				NO }, defaultChoice ? 0 : 1);
		if (UI.openDialogInUIThread(dialog) == 0)
			return true;
		else
			return false;
	}

	private static void openWarning(Shell parent, String title, String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, MessageDialog.WARNING,
				new String[] { OK }, 0);
		UI.openDialogInUIThread(dialog);
	}
}
