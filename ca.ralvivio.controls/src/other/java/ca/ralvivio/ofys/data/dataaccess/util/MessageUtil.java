package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers that open the application's message dialogs. Button labels are looked up once,
 * when the class loads, and reused by every dialog.
 */
public final class MessageUtil {
	private final static Logger logger = Logger.getLogger( MessageUtil.class.getName() );
	
	public final static String CONFIRMER = Messages.getString("CONFIRMER"); //$NON-NLS-1$

	public final static String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$
	
	public final static String YES = Messages.getString("YES");
	public final static String NO = Messages.getString("NO");
	public final static String OK = Messages.getString("OK");
	public final static String CANCEL = Messages.getString("CANCEL");
	
	/**
	 * Shows a useful message when it was impossible for the
	 * application to connect to the server
	 */
	public static void cannotConnectToServerExceptionMsg() {
		// This opens a warning dialog, not an error dialog, because errorMsg opens the warning
		// icon.
		errorMsg(UI.getWorkbenchShell(), Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}

	/**
	 * Shows a useful message when it was impossible for the
	 * application to connect to the server
	 */
	public static void cannotConnectToServerExceptionMsg(Shell shell) {
		errorMsg(shell, Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
	}
	
	/**
	 * Shows an error message notifying the user
	 * an exception was thrown and the application did not handled it. <br>
	 * It is not supposed to happen but it may happend
	 * 
	 * @param parent the shell on wich the message dialog will be
	 *                   opened
	 * 
	 * @see #unexpectedExceptionMsg(Shell, Exception)
	 */
	public static void unexpectedExceptionMsg(Shell parent) {
		bugMsg(parent, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}
	
	/**
	 * Shows an error message notifying the user
	 * an exception was thrown and the application did not handled it. <br>
	 * It is not supposed to happen but it may happend <br>
	 * <p>
	 * This method uses the workbench active shell.
	 * 
	 * @see #unexpectedExceptionMsg(Shell, Exception)
	 */
	@Deprecated
	public static void unexpectedExceptionMsg() {
		bugMsg(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
	}
	
	/**
	 * Shows an error message notifying the user
	 * an exception was thrown and the application did not handled it. <br>
	 * It is not supposed to happen but it may happend
	 * <p>
	 * Like the no arguments version of this method, but this method
	 * offers to show the exception message
	 * <p>
	 * This method uses the workbench active shell.
	 * 
	 * @param e the exception to display
	 * 
	 * @see #unexpectedExceptionMsg()
	 * @see #unexpectedExceptionMsg(Shell, Exception)
	 */
	@Deprecated
	public static void unexpectedExceptionMsg(Exception e) {
		unexpectedExceptionMsg(UI.getWorkbenchShell(), e);
	}
	
	/**
	 * Shows an error message notifying the user
	 * an exception was thrown and the application did not handled it. <br>
	 * It is not supposed to happen but it may happend
	 * <p>
	 * Like the no arguments version of this method, but this method
	 * offers to show the exception message
	 * 
	 * @param shell the shell on wich the message dialog will be
	 *                   opened
	 * @param e the exception to display
	 * @see #unexpectedExceptionMsg(Shell)
	 */
	public static void unexpectedExceptionMsg(Shell shell, Exception e) {
		if(e != null) {
			// A connection failure is recognised only by this text inside the message. An
			// UnknownHostException whose name is not in the message gets the generic error
			// instead.
			if(e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException"))
				cannotConnectToServerExceptionMsg(shell);
			else
				bugMsg(shell, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n" + e.getMessage());
		}
		else {
			// A null exception falls back to the generic message with no detail.
			unexpectedExceptionMsg(shell);
		}
	}
	
	/**
	 * Displays a message with an exception text in it based on the exception class
	 * type
	 * 
	 * @param shell the shell that wiil display the exception
	 * @param e     the exception that was thrown
	 */
	public static void show(final Shell shell, final Exception e) {
		// SWT widgets may only be used on the UI thread. Off that thread, syncExec runs the
		// display there and blocks the caller until that run returns.
		if (UI.isCurrentThreadIsUIThread()) {
			intern_show(shell, e);
		} else {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					intern_show(shell, e);
				}
			});
		}
	}
	
	@Deprecated
	public static void show(final Exception e) {
		show(UI.getWorkbenchShell(), e);
	}
	
	protected static void intern_show(final Shell shell, final Exception e) {
		if(e == null) {
			unexpectedExceptionMsg(shell);
		}
		else {
			
			// A StatusException is shown by its status severity, so it may give an information,
			// warning or question dialog instead of an error. This path throws if the shell is
			// null or disposed.
			if(e instanceof StatusException) {
				show(shell, ((StatusException) e).getStatus());
			}
			else if (e.getMessage() != null && e.getMessage().contains("java.net.UnknownHostException"))
				cannotConnectToServerExceptionMsg(shell);
			else {
				bugMsg(shell, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") + "\n\n" + e.getMessage());
			}
		}
	}
	
	/**
	 * Shows a warning information message to the user
	 * 
	 * @param msg the string message to display to the user
	 */
	@Deprecated
	public static void warningMsg(final String msg) {
		openWarning(UI.getWorkbenchShell(), Messages.getString("AVERTISSEMENT"), msg);
	}
	
	/**
	 * Shows a warning information message to the user
	 * 
	 * @param shell
	 * @param msg the string message to display to the user
	 */
	public static void warningMsg(Shell shell, final String msg) {
		openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}
	
	/**
	 * Shows an error information message to the user
	 * 
	 * @param shell the shell to open the message dialog into
	 * @param msg the string messate to display to the user
	 */
	public static void errorMsg(Shell shell, final String msg) {
		// Opens the same warning dialog as warningMsg; only bugMsg uses the error icon and title.
		openWarning(shell, Messages.getString("AVERTISSEMENT"), msg);
	}
	
	public static void bugMsg(Shell parent, String msg) {		
		openError(parent, Messages.getString("ERREUR"), msg);
	}
	
	/**
	 * Shows an error information message to the user
	 * 
	 * @param msg
	 *            the string to display
	 */
	@Deprecated
	public static void bugMsg(String msg) {
		openError(UI.getWorkbenchShell(), Messages.getString("ERREUR"), msg);
	}
	
	public static void infoMsg(Shell parent, String msg) {
		openInformation(parent, Messages.getString("INFORMATION"), msg);
	}
	
	/**
	 * Shows the status on the active shell
	 * 
	 * @param status a status with some information
	 * @return {@link IStatusHandler#handle(IStatus)}
	 */
	public static IStatusHandler.State show(IStatus status) {
		// The workbench shell may be missing or disposed. In that case the status is only logged
		// and reported as not handled.
		Shell shell = UI.getWorkbenchShell();
		if (shell != null && !shell.isDisposed()) {
			return show(shell, status);
		}
		
		logger.log(Level.INFO, "Could not show status " + status + ".  No main shell available");
		
		return IStatusHandler.State.NOT_HANDLED;
	}
	
	/**
	 * Shows the status into the shell.  The dialog is model so
	 * we do not need to use the Display.getDefault().syncExec() or Display.getDefault().asyncExec()
	 * @param shell
	 * @param status
	 * @return {@link IStatusHandler#handle(IStatus)}
	 */
	public static IStatusHandler.State show(Shell shell, IStatus status) {
		// Unlike the other helpers, this one rejects a null or disposed shell instead of passing
		// it on to the dialog.
		if (shell == null)
			throw new NullPointerException("shell");
		if (shell.isDisposed())
			throw new IllegalArgumentException("shell is disposed");
		
		if (status == null) {
			return IStatusHandler.State.NOT_HANDLED;
		}
		
		// ERROR opens the warning dialog, just like WARNING. OK and any other severity show
		// nothing, yet still return HANDLED.
		switch (status.getSeverity()) {
			case INFO:
				openInformation(shell, Messages.getString("INFORMATION"), status.getMessage());
				break;
			case WARNING:
				openWarning(shell, Messages.getString("AVERTISSEMENT"), status.getMessage());
				break;
			
			case NEED_MORE_INFO:
				// Yes is the default button here. Index 0 maps to HANDLED_POSITIVE and any other
				// index to HANDLED_NEGATIVE.
				return openQuestion(shell, Messages.getString("QUESTION"), status.getMessage(), true) ? IStatusHandler.State.HANDLED_POSITIVE : IStatusHandler.State.HANDLED_NEGATIVE;
			
			case ERROR:
				openWarning(shell, Messages.getString("AVERTISSEMENT"), status.getMessage());
				break;
				
			case BUG:
				if (status.getException() != null) {
					// The exception is appended through its toString, which gives its class name
					// and message, after a blank line.
					openError(shell, Messages.getString("ERREUR"), status.getMessage() + "\r\n\r\n" + status.getException());
				}
				else {
					openError(shell, Messages.getString("ERREUR"), status.getMessage());
				}
				
				break;
			default:
				break;
		}
		
		return IStatusHandler.State.HANDLED;
	}
	
	/**
	 * Shows a are you sure to user and wait for its choice
	 * 
	 * @param shell the shell to open the message box into
	 * @return true if true, false otherwise
	 */
	public static boolean askAreYouSure(Shell shell) {
		// Yes is the default button, so pressing Enter confirms.
		return openQuestion(shell, Messages.getString("QUESTION"), Messages.getString("ETES_VOUS_CERTAINS"), true);
	}
	
	/**
	 * Shows a custom message to the user and wait for his yes/no response
	 * @param shell the shell on which the question message box will be openned
	 * @param msg a message to show the user
	 * @return true if user said yes, false otherwise
	 */
	public static boolean askQuestion(Shell shell, String msg) {
		return openQuestion(shell, Messages.getString("QUESTION"), msg, true);
	}
	
	/**
	 * Shows a custom message to the user and wait for his yes/no response
	 * @param shell the shell on which the question message box will be openned
	 * @param msg a message to show the user
	 * @param defaultChoice a boolean to decide the default button
	 * @return true if user said yes, false otherwise
	 */
	public static boolean askQuestion(Shell shell, String msg, boolean defaultChoice) {
		return openQuestion(shell, Messages.getString("QUESTION"), msg, defaultChoice);
	}
	
	/**
	 * Shows a custom message to the user and wait for his yes/no response
	 * @param shell the shell on which the question message box will be openned
	 * @param title the dialog's title
	 * @param msg a message to show the user
	 * @param defaultChoice a boolean to decide the default button
	 * @return true if user said yes, false otherwise
	 */
	public static boolean askQuestion(Shell shell, String title, String msg, boolean defaultChoice) {
		return openQuestion(shell, title, msg, defaultChoice);
	}

	private static boolean openConfirm(Shell parent, String title,
			String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, // accept
				// the
				// default
				// window
				// icon
				message, 3 /* question icon */, new String[] { OK, CANCEL }, 0); // ok
																							// is
																							// the
																							// default
		if (UI.openDialogInUIThread(dialog) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Shows an error dialog with standard error icon ("Error") and OK button.
	 * 
	 * @param parent
	 *           parent shell of the dialog, or null if none
	 * @param title
	 *           the dialog's title, or null if none
	 * @param message
	 *           the message
	 */
	private static void openError(Shell parent, String title, String message) {
		// Only OK is offered, and the returned button index is discarded.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, // accept
																								// the
																								// default
																								// window
																								// icon
				message, 1 /* error icon */, new String[] { OK }, 0); // ok
																									// is
																									// the
																									// default
		UI.openDialogInUIThread(dialog);
	}

	/**
	 * Shows an information dialog with standard information icon ("Information")
	 * and OK button.
	 * 
	 * @param parent
	 *           parent shell of the dialog, or null if none
	 * @param title
	 *           the dialog's title, or null if none
	 * @param message
	 *           the message
	 */
	private static void openInformation(Shell parent, String title,
			String message) {
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, // accept
																								// the
																								// default
																								// window
																								// icon
				message, 2 /* information icon */, new String[] { OK }, 0); // OK
																									// is
																									// the
																									// default
		UI.openDialogInUIThread(dialog);
	}
	
	/**
	 * Convenience method to open a simple Yes/No question dialog.
	 * 
	 * @param parent
	 *           the parent shell of the dialog, or null if none
	 * @param title
	 *           the dialog's title, or null if none
	 * @param message
	 *           the message
	 * @return the user's choice
	 * @param defaultChoice if true, &quot;yes&quot; is the default button,
	 *           otherwise &quot;no&quot; is.
	 */
	private static boolean openQuestion(Shell parent, String title,
			String message, boolean defaultChoice) {
		// Button 0 is always YES, so defaultChoice only changes which button is the default, never
		// what the returned index means.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, // accept
																				// the
																				// default
																				// window
																				// icon
				message, 3 /* question icon */, new String[] { YES, NO },
				defaultChoice ? 0 : 1);
		// Any index other than 0 reads as no.
		if (UI.openDialogInUIThread(dialog) == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Opens a warning message with standard warning icon ("Warning"). <br>
	 * This method will add an OK button no matter what
	 * 
	 * @param parent
	 *           parent shell of the dialog, or null if none
	 * @param title
	 *           the dialog's title, or null if none
	 * @param message
	 *           the message
	 */
	private static void openWarning(Shell parent, String title, String message) {
		// This uses the same warning code 4 as MyMessageDialogBuilder.useWarningBundle.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, // accept
				// the
				// default
				// window
				// icon
				message, 4 /* warning icon */, new String[] { OK }, 0); // OK
																											// is
																											// the
																											// default
		UI.openDialogInUIThread(dialog);
	}
}
