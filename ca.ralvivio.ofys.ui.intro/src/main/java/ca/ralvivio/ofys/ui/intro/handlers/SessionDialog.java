/*
 * Covers the workbench with a modal window while a session is locked or the installed version is
 * obsolete. One StackLayout swaps three screens: a locked or disconnected screen, a password
 * prompt and a red version warning. Callers set activeSession before openDialog, because the first
 * screen picks its text and buttons from it when it is built. refresh then picks the screen from
 * launcherTool's version check and the session. A matching password asks LoginAccessorClient to
 * unlock the session on the server and closes the window, and ESC is suppressed so the key does
 * not dismiss it.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.intro.login.LauncherTool;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.encryption.DesEncrypter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SessionDialog {
    private static final Logger logger = Logger.getLogger(SessionDialog.class.getName());
    private static final String SE_DECONNECTER = Messages.getString("SE_DECONNECTER");
    private static final String SESSION_OF = Messages.getString("SESSION_OF");
    private static final String IS_LOCKED = Messages.getString("IS_LOCKED");
    private static final String DEVERROUILLER_LA_SESSION = Messages.getString("DEVERROUILLER_LA_SESSION");
    private static final String VERSION_OBSOLETE = Messages.getString("VERSION_OBSOLETE");
    private static final String VERSION_OBSOLETE_CONTINUER_LE_TRAVAIL = Messages.getString("VERSION_OBSOLETE_CONTINUER_LE_TRAVAIL");
    private static final String VERSION_OBSOLETE_REDEMARRER = Messages.getString("VERSION_OBSOLETE_REDEMARRER");
    private static final String ENTRER_MOT_PASSE = Messages
            .getString("ENTRER_MOT_PASSE");
    private static final String NO_ACTIVE_SESSION_YOUR_WERE_DISCONNECTED = Messages
            .getString("NO_ACTIVE_SESSION_YOUR_WERE_DISCONNECTED");
    private static final String RETOURNER_A_LACCUEIL = Messages
            .getString("RETOURNER_A_LACCUEIL");
    private static final String PRECEDENT = Messages.getString("PRECEDENT");
    /**
     * The three screens are children of window and are swapped by its StackLayout; unlock may
     * dispose and rebuild firstScreen, so code must reread the field rather than keep an old
     * reference.
     */
    private Composite firstScreen;
    private Composite unlockScreen;
    /**
     * Session shown as locked; read when the first screen is built and at each unlock attempt, so
     * it must be set before openDialog.
     */
    private XSession activeSession;
    /**
     * Only stored and returned by its accessors in this class.
     */
    private XSession oldSession;
    private Shell window;
    private Color backgroundColor;
    /**
     * Screen last shown through showScreen; it stays null after openDialog until showScreen runs,
     * because openDialog sets the top control directly.
     */
    private Composite currentScreen;
    private Composite badVersionScreen;
    /**
     * Answers whether the installed version is valid and performs the restart offered by the
     * obsolete-version screen.
     */
    private LauncherTool launcherTool = new LauncherTool();

    public SessionDialog() {
        super();
    }

    /**
     * Opens over the workbench shell; when that shell is absent or disposed, it logs and returns
     * null instead of throwing.
     */
    public Shell openDialog() {
        Shell shell = UI.getWorkbenchShell();
        if (shell == null || shell.isDisposed()) {
            logger.info("UI.getWorkbenchShell() is null or disposed, do not open SessionDialog");
            return null;
        } else {
            return openDialog(shell);
        }
    }

    /**
     * Builds the modal window at the parent shell's size and position, installs the ESC guards,
     * creates all three screens with the first on top, opens it, then calls refresh so an obsolete
     * version at once replaces the first screen.
     */
    public Shell openDialog(final Shell shell) {
        if (shell == null)
            throw new NullPointerException("shell");
        Log.logOperation("SessionDialog.openDialog");
        // APPLICATION_MODAL blocks input to the application's other shells until this one is
        // closed.
        window = new Shell(shell, SWT.APPLICATION_MODAL);
        window.setSize(shell.getSize());
        window.setLocation(shell.getLocation());
        // block ESC traversal, allow RETURN traversal
        window.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                // Cancelling ESC traversal keeps ESC from closing the shell, while RETURN
                // traversal is explicitly let through.
                if (e.detail == SWT.TRAVERSE_ESCAPE)
                    e.doit = false;
                if (e.detail == SWT.TRAVERSE_RETURN)
                    e.doit = true;
            }
        });
        final Display display = window.getDisplay();

        // swallow ESC key presses while this dialog is the active shell
        final Listener keyDownListener = new Listener() {
            public void handleEvent(Event e) {
                // The filter is display-wide, so it acts only while this window exists and is the
                // active shell; ESC in other shells is untouched.
                if (!window.isDisposed() && display.getActiveShell() == window) {
                    if (UI.ESC(e)) {
                        e.doit = false;
                    }
                }
            }
        };
        // Display filters run before widget listeners, so cancelling here keeps ESC from acting in
        // any control of the dialog.
        display.addFilter(SWT.KeyDown, keyDownListener);
        // Removing the filter on dispose stops the display from calling a listener whose window no
        // longer exists.
        window.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                display.removeFilter(SWT.KeyDown, keyDownListener);
            }
        });

        backgroundColor = ResourceGetter.getColorForWidget(128, 128, 128,
                window);
        window.setBackground(backgroundColor);

        firstScreen = createFirstScreen(window);
        unlockScreen = createUnlockScreen(window);
        badVersionScreen = createBadVersionScreen(window);

        StackLayout layout = new StackLayout();
        layout.topControl = firstScreen;
        window.setLayout(layout);

        window.open();
        refresh();
        return window;
    }

    /**
     * An invalid installed version forces badVersionScreen. With a valid version and no session, a
     * visible password prompt falls back to firstScreen. Every other case keeps the current screen
     * and only calls refreshScreen. For example, a session cleared while the prompt is shown
     * returns the user to the first screen at the next refresh.
     */
    public void refresh() {
        Log.logOperation("SessionDialog.refresh");
        if (launcherTool.isInstalledVersionValid() == false) {
            if (currentScreen != badVersionScreen) {
                showScreen(badVersionScreen);
            } else {
                refreshScreen(currentScreen);
            }
        } else {
            if (activeSession == null) {
                if (currentScreen == unlockScreen) {
                    showScreen(firstScreen);
                } else {
                    refreshScreen(currentScreen);
                }
            } else {
                refreshScreen(currentScreen);
            }
        }
    }

    /**
     * Content is fixed from activeSession at creation. With no session it shows a disconnection
     * message and a go-home button; otherwise it shows the locked-by message with unlock and
     * logout buttons. Later session changes need the screen rebuilt, as unlock does.
     */
    private Composite createFirstScreen(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setBackground(backgroundColor);
        Label lblMessage = new Label(main, SWT.CENTER | SWT.WRAP);
        lblMessage.setBackground(backgroundColor);
        Button btnSwitchUser;
        Button btnLogout;
        if (activeSession == null) {
            lblMessage.setText(NO_ACTIVE_SESSION_YOUR_WERE_DISCONNECTED);
            btnLogout = new Button(main, SWT.PUSH | SWT.CENTER);
            btnLogout.setText(RETOURNER_A_LACCUEIL);
            btnLogout.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Log.logOperation("SessionDialog.goToHome");
                    try {
                        // Failures of the home command are ignored, so the global session is still
                        // cleared and the window still closed.
                        UI.genericExecuteCommand(IntroPlugin.getDefault(), "ca.ralvivio.ofys.ui.intro.commands.homeCommand", new IPair[] { Pair.<String, String> newPair("force", "true") });
                    } catch (Exception e1) {
                    }
                    try {
                        Application.get().getGlobalInstances().setSession(null);
                    } catch (Exception e1) {
                        logger.log(Level.WARNING, "Failed to set session to null", e1);
                    }
                    window.close();
                }
            });
            // placeholder keeping the layout of the two-button screen
            btnSwitchUser = new Button(main, SWT.PUSH);
            btnSwitchUser.setVisible(false);
        } else {
            // The message is SESSION_OF, then the user name, then IS_LOCKED, so the translated
            // strings must carry their own spacing.
            lblMessage.setText(SESSION_OF
                    + getActiveSession().getUser().getPersonNameOrTextOrEmpty()
                    + IS_LOCKED);
            btnSwitchUser = new Button(main, SWT.PUSH | SWT.CENTER);
            btnSwitchUser.setText(DEVERROUILLER_LA_SESSION);
            btnSwitchUser.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    showScreen(unlockScreen);
                }
            });
            btnLogout = new Button(main, SWT.PUSH | SWT.CENTER);
            btnLogout.setText(SE_DECONNECTER);
            btnLogout.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Log.logOperation("SessionDialog.logout");
                    // The window closes before the logout command runs, so the dialog is gone even
                    // if the command throws; its exceptions are ignored.
                    window.close();
                    try {
                        UI.genericExecuteCommand(
                                IntroPlugin.getDefault(),
                                "ca.ralvivio.ofys.ui.intro.commands.logoutCommand",
                                new IPair[] {
                                        Pair.<String, String> newPair("force",
                                                "true") });
                    } catch (Exception e1) {
                    }
                }
            });
        }

        Font font = ResourceGetter.getFontNormal(10);
        ResourceGetter.linkResourceWithWidgetLife(font, main);
        lblMessage.setFont(font);
        btnSwitchUser.setFont(font);
        btnLogout.setFont(font);

        FormLayout layout = new FormLayout();
        layout.spacing = 10;
        main.setLayout(layout);

        FormData data = new FormData();
        // The label's top sits at 40% of the height across the full width. Buttons span 35% to 65%
        // of the width, so in a 1000-pixel-wide window they run from x=350 to x=650.
        data.top = new FormAttachment(40);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage, 30);
        Point btnSwitchUserSize = btnSwitchUser.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Both buttons get 1.5 times the switch button's preferred height, truncated to int: a
        // preferred height of 25 gives 37 pixels. The hidden placeholder is measured too, so
        // logout keeps the same size.
        data.height = (int) (btnSwitchUserSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnSwitchUser.setLayoutData(data);

        data = new FormData();
        // Attached below the switch button with layout.spacing of 10 pixels between them.
        data.top = new FormAttachment(btnSwitchUser);
        data.height = (int) (btnSwitchUserSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnLogout.setLayoutData(data);

        main.setTabList(new Control[] { btnSwitchUser, btnLogout });
        return main;
    }

    /**
     * Both Enter, checked on key release in the password field, and the unlock button call unlock
     * with the same three widgets, so it can show and later reset the error state.
     */
    private Composite createUnlockScreen(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setBackground(backgroundColor);
        Label lblMessage = new Label(main, SWT.CENTER);
        lblMessage.setText(ENTRER_MOT_PASSE);
        lblMessage.setBackground(backgroundColor);
        final Text txtPassword = new Text(main, SWT.PASSWORD | SWT.BORDER
                | SWT.CENTER);
        final Button btnUnlock = new Button(main, SWT.PUSH | SWT.CENTER);
        btnUnlock.setText(DEVERROUILLER_LA_SESSION);
        btnUnlock.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                unlock(lblMessage, txtPassword, btnUnlock);
            }
        });
        txtPassword.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (UI.CR(e)) {
                    unlock(lblMessage, txtPassword, btnUnlock);
                }
            }

        });

        Button btnPrevious = new Button(main, SWT.PUSH | SWT.CENTER);
        btnPrevious.setText(PRECEDENT);
        btnPrevious.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Returns to firstScreen as it was built, without rebuilding it from the current
                // session.
                showScreen(firstScreen);
            }
        });

        Font font = ResourceGetter.getFontNormal(10);
        ResourceGetter.linkResourceWithWidgetLife(font, main);
        lblMessage.setFont(font);
        btnUnlock.setFont(font);
        btnPrevious.setFont(font);
        txtPassword.setFont(font);

        FormLayout layout = new FormLayout();
        layout.spacing = 10;
        main.setLayout(layout);

        FormData data = new FormData();
        data.top = new FormAttachment(40);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblMessage.setLayoutData(data);

        data = new FormData();
        // Same grid as the first screen, with the password field placed 30 pixels below the label
        // and the buttons 30 pixels below the field.
        data.top = new FormAttachment(lblMessage, 30);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        txtPassword.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtPassword, 30);
        Point btnUnlockSize = btnUnlock.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        data.height = (int) (btnUnlockSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnUnlock.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUnlock);
        data.height = (int) (btnUnlockSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnPrevious.setLayoutData(data);

        main.setTabList(new Control[] { txtPassword, btnUnlock, btnPrevious });
        return main;
    }

    /**
     * Warning screen on the red warning color: continue goes to the password prompt and restart
     * asks launcherTool to restart. It uses a size-5 font, where the other screens use size 10.
     */
    private Composite createBadVersionScreen(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setBackground(ResourceGetter.getRedWarningColor());

        Label lblMessage = new Label(main, SWT.CENTER);
        lblMessage.setText(VERSION_OBSOLETE);
        lblMessage.setBackground(ResourceGetter.getRedWarningColor());

        Button btnContinuer = new Button(main, SWT.PUSH | SWT.CENTER);
        btnContinuer.setText(VERSION_OBSOLETE_CONTINUER_LE_TRAVAIL);
        btnContinuer.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                continueWork();
            }
        });

        Button btnRedemarrer = new Button(main, SWT.PUSH | SWT.CENTER);
        btnRedemarrer.setText(VERSION_OBSOLETE_REDEMARRER);
        btnRedemarrer.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                restartOfys();
            }
        });

        Font font = ResourceGetter.getFontNormal(5);
        ResourceGetter.linkResourceWithWidgetLife(font, main);
        lblMessage.setFont(font);
        btnContinuer.setFont(font);
        btnRedemarrer.setFont(font);

        FormLayout layout = new FormLayout();
        layout.spacing = 10;
        main.setLayout(layout);

        FormData data = new FormData();
        data.top = new FormAttachment(40);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage, 30);
        Point btnContinuerSize = btnContinuer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        data.height = (int) (btnContinuerSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnContinuer.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnContinuer);
        data.height = (int) (btnContinuerSize.y * 1.5);
        data.left = new FormAttachment(35);
        data.right = new FormAttachment(65);
        btnRedemarrer.setLayoutData(data);

        main.setTabList(new Control[] { btnContinuer, btnRedemarrer });
        return main;
    }

    protected void restartOfys() {
        logger.info("SessionDialog.restartOfys()");
        try {
            // Any exception is logged as severe and the dialog stays on the warning screen.
            launcherTool.doRestart();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error doing launcherTool.doRestart()", e);
        }
    }

    protected void continueWork() {
        System.out.println("SessionDialog.continueWork()");
        // Goes straight to the password prompt; with no active session, the next unlock attempt
        // rebuilds and shows the first screen.
        showScreen(unlockScreen);
    }

    /**
     * With no session, the first screen is rebuilt and shown. Otherwise the typed text is
     * encrypted and compared with the user's stored encrypted password. On a match the server is
     * asked to unlock the session, and the window closes only when the returned status allows
     * proceeding. A refusal or an unreachable server is reported in a message over the window,
     * which stays open.
     */
    private void unlock(Label lblMessage, Text txtPassword, Button btnUnlock) {
        Log.logOperation("SessionDialog.unlock");
        XSession session = getActiveSession();
        if (session == null) {
            // recreate first screen
            firstScreen.dispose();
            // The old composite is disposed first, so it does not remain a hidden child of window
            // alongside the new one.
            firstScreen = createFirstScreen(window);
            showScreen(firstScreen);
        } else {
            String text = txtPassword.getText();
            String encryptedPassword = session.getUser().getEncryptedPassword();
            // The second argument of encryptMeOr is the value used when encryption fails; the
            // comparison is between encrypted forms, never plain text.
            if (DesEncrypter.encryptMeOr(text, "failed").equals(
                    encryptedPassword)) {
                try {
                    IStatus status = LoginAccessorClient.getInstance().unlockSession(session);
                    if (status.isOkToProceed()) {
                        close();
                    } else {
                        MessageUtil.show(window, status);
                    }
                } catch (CannotConnectToServerException e1) {
                    MessageUtil.cannotConnectToServerExceptionMsg(window);
                }
            } else {
                // On a wrong password the message is replaced, the field cleared and both inputs
                // disabled for 1000 ms. The timer then restores the saved message and re-enables
                // them, checking each widget for disposal because the window may have closed
                // meanwhile.
                final String previousMessage = lblMessage.getText();
                lblMessage.setText("Mot de passe invalide");
                txtPassword.setEnabled(false);
                txtPassword.setText("");
                btnUnlock.setEnabled(false);
                lblMessage.getDisplay().timerExec(1000, new Runnable() {

                    public void run() {
                        if (!lblMessage.isDisposed()) {
                            lblMessage.setText(previousMessage);
                        }
                        if (!txtPassword.isDisposed()) {
                            txtPassword.setEnabled(true);
                        }
                        if (!btnUnlock.isDisposed()) {
                            btnUnlock.setEnabled(true);
                        }
                    }
                });
            }
        }

    }

    /**
     * Closing the shell disposes it, which fires the dispose listener that removes the ESC key
     * filter.
     */
    private void close() {
        window.close();
    }

    /**
     * Has no statements, so calls from refresh leave the shown screen as it is.
     */
    private void refreshScreen(Composite screen) {
        // refresh something in screen, if needed
    }

    /**
     * Needs openDialog to have run, since it casts window's layout to the StackLayout set there.
     * It records the screen for refresh, relays out so the new top control becomes visible, and
     * moves focus into it.
     */
    private void showScreen(Composite screen) {
        currentScreen = screen;
        ((StackLayout) window.getLayout()).topControl = screen;
        window.layout();
        screen.setFocus();
    }

    public XSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(XSession activeSession) {
        this.activeSession = activeSession;
    }

    public XSession getOldSession() {
        return oldSession;
    }

    public void setOldSession(XSession oldSession) {
        this.oldSession = oldSession;
    }

}
