/*
 * Turns an IStatus from a server response into user messages and a single outcome State. The
 * static handle(ReturnObject) entry point unwraps the status and passes it to a shared instance,
 * returning NOT_HANDLED for a null response or any exception. The instance passes each of a fixed
 * list of named sub-status lookups to show, and for two of them it also logs out. It shows the
 * whole status only when none of those lookups was handled. Messages are shown on the SWT UI
 * thread, and the calling thread waits until MessageUtil.show returns.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public class DefaultStatusHandler implements IStatusHandler {

    private static final Logger logger = Logger.getLogger(DefaultStatusHandler.class.getName());

    public static State handle(final ReturnObject response) {
        try {
            IStatusHandler handler = getInstance();
            if (response != null) {

                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "handler=" + String.valueOf(handler) + " status=" + String.valueOf(response.getStatus()));
                }

                return handler.handle(response.getStatus());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in status handling.", e);
        }

        return State.NOT_HANDLED;
    }

    public static DefaultStatusHandler getInstance() {
        return instance;
    }

    private static DefaultStatusHandler instance = new DefaultStatusHandler();

    /**
     * Null counts as success, so handle treats a missing status the same as an OK one.
     */
    public boolean nullOrOkStatus(IStatus status) {
        if (status == null || status.isOK()) {
            return true;
        }
        return false;
    }

    @Override
    public State handle(IStatus status) {

        if (nullOrOkStatus(status)) {
            return State.NOT_HANDLED;
        }

        EnumSet<State> state = handleSpecialStatuses(status);

        // The set starts as {NOT_HANDLED} and EnumSet ignores duplicates, so a size of 1 means
        // every special check returned NOT_HANDLED, and the whole status is shown instead.
        if (state.size() == 1) {
            // Special status not processed -- use default.
            handleBaseStatuses(status, state);
        }

        // When several outcomes are collected, the strongest wins in this order: HANDLED_POSITIVE,
        // then HANDLED_NEGATIVE, then HANDLED. For example, {NOT_HANDLED, HANDLED,
        // HANDLED_NEGATIVE} returns HANDLED_NEGATIVE.
        if (state.contains(State.HANDLED_POSITIVE)) {
            return State.HANDLED_POSITIVE;
        } else if (state.contains(State.HANDLED_NEGATIVE)) {
            return State.HANDLED_NEGATIVE;
        } else if (state.contains(State.HANDLED)) {
            return State.HANDLED;
        } else {
            return State.NOT_HANDLED;
        }
    }

    protected void handleBaseStatuses(IStatus status, EnumSet<State> state) {
        state.add(show(status));
    }

    /**
     * Every check runs in this order even after one matches, so a status that carries several of
     * these sub-statuses shows several messages, and a logout triggered midway runs before the
     * later messages.
     */
    protected EnumSet<State> handleSpecialStatuses(IStatus status) {

        // add NOT_HANDLED default
        EnumSet<State> state = EnumSet.of(State.NOT_HANDLED);

        // CLIENT authorization statuses
        state.add(show(status.getStatus("BAD_PASSWORD_BAD_LOGIN")));
        state.add(show(status.getStatus("PASSWORD_EXPIRED")));
        state.add(show(status.getStatus("SECURITY_VALIDATION_FAILED")));
        state.add(show(status.getStatus("SECURITY_AUTOLOG_FAILED")));

        // CLIENT status messages displayed to the user
        state.add(show(status.getStatus("OTHER_SESSION_ON_SAME_STATION")));
        state.add(show(status.getStatus("OTHER_SESSION_FOR_SAME_USER_DO_LOGIN")));
        state.add(handleOtherSessionForSameUserDoLogout(status));
        state.add(handleNoActiveSessionFoundDoLogout(status));
        state.add(show(status.getStatus("MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED")));
        state.add(show(status.getStatus("CLIENT_DOES_NOT_EXIST")));
        state.add(show(status.getStatus(IStatus.Severity.NEED_MORE_INFO)));

        return state;
    }

    /**
     * The logout command runs only after show returns; any exception from the command is
     * swallowed, and HANDLED is still returned.
     */
    private State handleOtherSessionForSameUserDoLogout(IStatus pStatus) {
        IStatus status = pStatus.getStatus("OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT");
        if (status != null) {
            // show the message and then logout
            show(status);
            try {
                UI.genericExecuteCommand(IntroPlugin.getDefault(), "ca.ralvivio.ofys.ui.intro.commands.logoutCommand");
            } catch (Exception e) {
            }
            return State.HANDLED;
        }
        return State.NOT_HANDLED;
    }

    /**
     * Follows the same show-then-logout sequence as the method above, keyed on
     * NO_ACTIVE_SESSION_FOUND.
     */
    private State handleNoActiveSessionFoundDoLogout(IStatus pStatus) {
        IStatus status = pStatus.getStatus("NO_ACTIVE_SESSION_FOUND");
        if (status != null) {
            // show the message and then logout
            show(status);
            try {
                UI.genericExecuteCommand(IntroPlugin.getDefault(), "ca.ralvivio.ofys.ui.intro.commands.logoutCommand");
            } catch (Exception e) {
            }
            return State.HANDLED;
        }
        return State.NOT_HANDLED;
    }

    public State show(final IStatus status) {
        // A one-element array carries the result out of the anonymous Runnable, whose captured
        // locals must be final; syncExec ensures it is filled before the return reads it.
        final State[] response = new State[1];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                response[0] = MessageUtil.show(status);
            }
        });
        return response[0];
    }

}
