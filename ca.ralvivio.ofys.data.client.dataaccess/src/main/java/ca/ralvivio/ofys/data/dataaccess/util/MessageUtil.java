/*
 * Shows messages, questions and errors to the user in modal dialogs built on MyMessageDialog, with
 * localized titles and button labels read from Messages when the class loads. Exceptions are
 * sorted into a connection-failure message, a status display, or a generic unexpected-error
 * message with the exception text. IStatus values, including nested MultiStatus trees, are shown
 * by severity and reduced to an IStatusHandler.State. Question helpers return true only when the
 * first button (Yes) is chosen. Every dialog goes through UI.openDialogInUIThread, and show(Shell,
 * Exception) itself moves onto the UI thread when called from elsewhere.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler.State;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.library.UI;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class MessageUtil {
    private static final Logger logger = Logger.getLogger(MessageUtil.class.getName());

    /** bouton modale confirmer */
    public final static String CONFIRMER = Messages.getString("CONFIRMER"); //$NON-NLS-1$

    /** bouton modale annuler */
    public final static String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$

    /** bouton modale yes */
    public final static String YES = Messages.getString("YES"); //$NON-NLS-1$

    /** bouton modale no */
    public final static String NO = Messages.getString("NO"); //$NON-NLS-1$

    /** ok */
    public final static String OK = Messages.getString("OK"); //$NON-NLS-1$

    /** button cancel */
    public static final String CANCEL = Messages.getString("CANCEL");

    /** IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA */
    public static final String CANNOT_CONNECT_TO_SERVER_MESSAGE = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");

    /** UNE_ERREUR_INNATENDUE_EST_SURVENUE */
    public static final String UNEXPECTED_ERROR_MESSAGE = Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE");

    /**
     * The parent is the workbench shell rather than one supplied by the caller.
     */
    public static void cannotConnectToServerExceptionMsg() {
        errorMsg(UI.getWorkbenchShell(), CANNOT_CONNECT_TO_SERVER_MESSAGE);
    }

    public static void cannotConnectToServerExceptionMsg(final Shell shell) {
        errorMsg(shell, Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA"));
    }

    public static void unexpectedExceptionMsg(final Shell parent) {
        bugMsg(parent, UNEXPECTED_ERROR_MESSAGE);
    }

    @Deprecated
    public static void unexpectedExceptionMsg() {
        bugMsg(UNEXPECTED_ERROR_MESSAGE);
    }

    @Deprecated
    public static void unexpectedExceptionMsg(final Exception e) {
        unexpectedExceptionMsg(UI.getWorkbenchShell(), e);
    }

    /**
     * A message containing the text java.net.UnknownHostException is taken as a server connection
     * failure. Any other exception shows the generic error, a blank line and its message. A null
     * exception falls back to the generic error without detail.
     */
    public static void unexpectedExceptionMsg(final Shell shell,
        final Exception e) {
        if (e != null) {
            if ((e.getMessage() != null)
                && e.getMessage().contains("java.net.UnknownHostException")) {
                cannotConnectToServerExceptionMsg(shell);
            } else {
                bugMsg(shell, UNEXPECTED_ERROR_MESSAGE + "\n\n" + e.getMessage());
            }
        } else {
            unexpectedExceptionMsg(shell);
        }
    }

    /**
     * Off the UI thread, syncExec runs intern_show on the default display's thread and blocks the
     * caller until intern_show returns.
     */
    public static void show(final Shell shell, final Exception e) {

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

    /**
     * The checks run in order and the first match wins. Null gives the generic error.
     * CannotConnectToServerException, or a cause that is a ConnectException, gives the connection
     * message. A StatusException shows its IStatus. A message mentioning
     * java.net.UnknownHostException gives the connection message on the workbench shell. Anything
     * else gives the generic error plus the message. For example, a StatusException caused by a
     * ConnectException hits the second check and its status is never shown.
     */
    private static void intern_show(final Shell shell, final Exception e) {
        if (e == null) {
            unexpectedExceptionMsg(shell);
        } else if ((e instanceof CannotConnectToServerException)
            || (e.getCause() instanceof ConnectException)) {
            cannotConnectToServerExceptionMsg(shell);
        } else if (e instanceof StatusException) {
            show(shell, ((StatusException) e).getStatus());
        } else if (e.getMessage() != null
            && e.getMessage().contains("java.net.UnknownHostException")) {
            cannotConnectToServerExceptionMsg();
        } else {
            bugMsg(shell, UNEXPECTED_ERROR_MESSAGE + "\n\n" + e.getMessage());
        }
    }

    @Deprecated
    public static void warningMsg(final String msg) {
        openWarning(UI.getWorkbenchShell(), Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
    }

    public static void warningMsg(final Shell shell, final String msg) {
        openWarning(shell, Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
    }

    /**
     * Shows the message in the same warning dialog as warningMsg, titled AVERTISSEMENT; bugMsg
     * below is the variant that opens an error dialog titled ERREUR.
     */
    public static void errorMsg(final Shell shell, final String msg) {
        openWarning(shell, Messages.getString("AVERTISSEMENT"), msg); //$NON-NLS-1$
    }

    public static void bugMsg(final Shell parent, final String msg) {
        openError(parent, Messages.getString("ERREUR"), msg); //$NON-NLS-1$
    }

    @Deprecated
    public static void bugMsg(final String msg) {
        openError(UI.getWorkbenchShell(), Messages.getString("ERREUR"), msg); //$NON-NLS-1$
    }

    public static void infoMsg(final Shell parent, final String msg) {
        openInformation(parent, Messages.getString("INFORMATION"), msg); //$NON-NLS-1$
    }

    /**
     * Without a live workbench shell nothing is shown: the status is logged at INFO and
     * NOT_HANDLED is returned.
     */
    public static IStatusHandler.State show(final IStatus status) {
        final Shell shell = UI.getWorkbenchShell();
        if ((shell != null) && !shell.isDisposed()) {
            return show(shell, status);
        } else {
            MessageUtil.logger.log(Level.INFO, "Could not show status " + status + ".  No main shell available");
            return State.NOT_HANDLED;
        }
    }

    /**
     * A null or disposed shell is rejected with an exception, while a null status returns
     * NOT_HANDLED. A MultiStatus is handled by recursing into its children; any other status is
     * translated and shown in a dialog chosen by its severity.
     */
    public static IStatusHandler.State show(final Shell shell, final IStatus status) {
        if (shell == null) {
            throw new NullPointerException("shell");
        } else if (shell.isDisposed()) {
            throw new IllegalArgumentException("shell is disposed");
        }
        if (status == null) {
            return State.NOT_HANDLED;
        }
        // Children are sorted most severe first by their position in order, so a BUG child is
        // shown before an INFO one. A severity missing from order gets index -1 and sorts ahead of
        // BUG. Collections.sort reorders the very list that getChildrens returns.
        if (status instanceof MultiStatus) {
            IStatusHandler.State finalState = State.HANDLED;
            final List<IStatus> childrens = ((MultiStatus) status).getChildrens();
            final List<IStatus.Severity> order = Arrays.asList(//
                IStatus.Severity.BUG, //
                IStatus.Severity.ERROR, //
                IStatus.Severity.WARNING, //
                IStatus.Severity.NEED_MORE_INFO, //
                IStatus.Severity.INFO, //
                IStatus.Severity.OK//
                );
            Collections.sort(childrens, new Comparator<IStatus>() {

                @Override
                public int compare(final IStatus o1, final IStatus o2) {
                    return order.indexOf(o1.getSeverity()) - order.indexOf(o2.getSeverity());
                }
            });
            // The result starts as HANDLED and becomes HANDLED_POSITIVE after any Yes. A No sets
            // HANDLED_NEGATIVE and stops the loop. For example, with children ERROR,
            // NEED_MORE_INFO and INFO, the ERROR warning is shown first; if the question is then
            // answered No, the method returns HANDLED_NEGATIVE and the INFO child is never shown.
            for (final IStatus c : childrens) {
                final IStatusHandler.State state = show(shell, c);
                if (state == State.HANDLED_POSITIVE) {
                    finalState = state;
                } else if (state == State.HANDLED_NEGATIVE) {
                    finalState = state;
                    break;
                }
            }
            return finalState;
        }
        String message = status.getMessage();
        message = getTranslation(message);
        // OK shows nothing, and WARNING and ERROR share the warning dialog. Only NEED_MORE_INFO
        // returns a positive or negative answer, with Yes as the default; every other case returns
        // HANDLED.
        switch (status.getSeverity()) {
            case OK:
                break;
            case INFO:
                openInformation(shell, Messages.getString("INFORMATION"), message); //$NON-NLS-1$
                break;
            case WARNING:
            case ERROR:
                openWarning(shell, Messages.getString("AVERTISSEMENT"), message); //$NON-NLS-1$
                break;
            case NEED_MORE_INFO:
                return openQuestion(shell, Messages.getString("QUESTION"), message, true) ? State.HANDLED_POSITIVE : State.HANDLED_NEGATIVE;
            case BUG:
                // The exception's toString is appended after two CRLF line breaks.
                if (status.getException() != null) {
                    openError(shell, Messages.getString("ERREUR"), message + "\r\n\r\n" + status.getException()); //$NON-NLS-1$
                } else {
                    openError(shell, Messages.getString("ERREUR"), message); //$NON-NLS-1$
                }
                break;
        }
        return State.HANDLED;
    }

    /** matches message keys written between tildes, to be replaced by their translation */
    private static final Pattern patternStringToExtract = Pattern.compile("~(.*?)~");

    /**
     * Replaces each ~key~ in message with Messages.getString(key). The reluctant group stops at
     * the nearest closing tilde, so "a ~K1~ b ~K2~" yields keys K1 then K2, each swapped for its
     * translation. The matcher scans the original text while the replacements build the new
     * string. StringUtils.replace swaps every occurrence, so a key that appears twice is fully
     * replaced on its first match. A null message throws from Pattern.matcher.
     */
    public static String getTranslation(String message) {
        final Matcher matcher = MessageUtil.patternStringToExtract.matcher(message);
        while (matcher.find()) {
            final String extractedStringKey = matcher.group(1);
            message = StringUtils.replace(//
                message, //
                "~" + extractedStringKey + "~", //
                Messages.getString(extractedStringKey));
        }
        return message;
    }

    /**
     * Ask are you sur
     *
     * @return true if yes else false
     */
    public static boolean askAreYouSure(final Shell shell) {
        return askAreYouSure(shell, true);
    }

    /**
     * Ask are you sur
     *
     * @param defaultValue True if Yes (default)
     * @return true if yes else false
     */
    public static boolean askAreYouSure(final Shell shell, final boolean defaultValue) {
        // The question uses the ETES_VOUS_CERTAINS text; defaultValue only picks which button is
        // preselected, not the answer returned.
        return openQuestion(shell,
            Messages.getString("QUESTION"), //$NON-NLS-1$
            Messages.getString("ETES_VOUS_CERTAINS"), //$NON-NLS-1$
            defaultValue);
    }

    /**
     * ask if should proceed
     *
     * @param shell
     * @param msg
     * @return true if yes else false
     */
    public static boolean askQuestion(final Shell shell, final String msg) {
        return openQuestion(shell, Messages.getString("QUESTION"), //$NON-NLS-1$
            msg, true);
    }

    /**
     * ask if should proceed
     *
     * @param shell
     * @param msg
     * @param defaultChoice {@code true} if default choice is true, otherwise {@code false}
     * @return {@code true} if the user confirms, otherwise {@code false}
     */
    public static boolean askQuestion(final Shell shell, final String msg, final boolean defaultChoice) {
        return openQuestion(shell, Messages.getString("QUESTION"), //$NON-NLS-1$
            msg, defaultChoice);
    }

    /**
     * ask if should proceed
     *
     * @param shell
     * @param title
     * @param msg
     * @param defaultChoice {@code true} if default choice is true, otherwise {@code false}
     * @return true if yes else false
     */
    public static boolean askQuestion(final Shell shell,
        final String title,
        final String msg,
        final boolean defaultChoice) {
        return openQuestion(shell, title, msg, defaultChoice);
    }

    private static boolean openConfirm(final Shell parent,
        final String title,
        final String message) {

        final MyMessageDialog dialog = new MyMessageDialog(parent, title, null,
            message, MessageDialog.QUESTION,
            new String[] { MessageUtil.OK, MessageUtil.CANCEL }, 0);
        final int dialogResponse = UI.openDialogInUIThread(dialog);
        if (dialogResponse == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Error, information and warning dialogs have a single OK button, so their response is not
     * used.
     */
    private static void openError(final Shell parent,
        final String title,
        final String message) {

        final MyMessageDialog dialog = new MyMessageDialog(parent, title, null,
            message, MessageDialog.ERROR,
            new String[] { MessageUtil.OK }, 0);
        UI.openDialogInUIThread(dialog);

    }

    private static void openInformation(final Shell parent,
        final String title,
        final String message) {

        final MyMessageDialog dialog = new MyMessageDialog(parent, title, null,
            message, MessageDialog.INFORMATION,
            new String[] { MessageUtil.OK }, 0);
        UI.openDialogInUIThread(dialog);

    }

    /**
     * A defaultChoice of true makes Yes (index 0) the default button, and false makes No (index
     * 1). The answer is true only when the response is 0, so any other response counts as No.
     */
    private static boolean openQuestion(final Shell parent,
        final String title,
        final String message,
        final boolean defaultChoice) {

        final MyMessageDialog dialog = new MyMessageDialog(parent, title, null,
            message, MessageDialog.QUESTION,
            new String[] { MessageUtil.YES, MessageUtil.NO }, defaultChoice
            ? 0
            : 1);
        final int dialogResponse = UI.openDialogInUIThread(dialog);
        if (dialogResponse == 0) {
            return true;
        } else {
            return false;
        }

    }

    private static void openWarning(final Shell parent,
        final String title,
        final String message) {

        final MyMessageDialog dialog = new MyMessageDialog(parent, title, null,
            message, MessageDialog.WARNING,
            new String[] { MessageUtil.OK }, 0);
        UI.openDialogInUIThread(dialog);

    }

}
