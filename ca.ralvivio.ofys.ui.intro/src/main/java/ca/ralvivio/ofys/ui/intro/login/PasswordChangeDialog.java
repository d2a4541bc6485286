/*
 * Shows a modal SWT dialog where the session's user types the current password and a new one
 * twice, then sends both, passed through DesEncrypter.encryptMe, to the server. The constructor
 * builds every widget at once, and open() only sizes, centres and shows the shell, so open() must
 * come after construction. The OK button, or Enter in the confirm field, runs onOk, which checks
 * that the two new entries match before changePassword posts an asynchronous request. Its
 * callback, processResponseChangePassword, moves to the UI thread, closes the dialog on success
 * and sets the flag read by isOkPressed. When forceUserToChange is set, neither Escape nor Cancel
 * can close the dialog, so only a successful change dismisses it.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.encryption.DesEncrypter;
import ca.ralvivio.util1.encryption.EncryptionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PasswordChangeDialog {
    private static final Logger logger = Logger.getLogger(PasswordChangeDialog.class.getName());

    /**
     * Built in createPartControl and returned by getShell; it is also the parent of the warning
     * and info boxes shown during validation and on success.
     */
    private Shell dialog;
    private MyText txtOldPass, txtPass, txtPassConfirm;

    private FormToolkit toolkit;

    /**
     * Set to true only after the server reports success, so it stays false after Cancel, Escape or
     * a failed change.
     */
    private boolean okPressed = false;

    private final boolean forceUserToChange;

    /**
     * Read once from the session when the object is created, before the constructor body runs;
     * null when there is no session, which disables every entry field and the OK button.
     */
    private XUser user = getUser();

    public PasswordChangeDialog(Shell parent, boolean forceUserToChange) {
        this.forceUserToChange = forceUserToChange;
        createPartControl(parent);
    }

    private static XUser getUser() {
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            return session.getUser();
        }

        return null;
    }

    private void createPartControl(Shell parent) {
        // APPLICATION_MODAL blocks input to the application's other shells while this one is open.
        dialog = new Shell(parent, SWT.APPLICATION_MODAL);
        dialog.setText(Messages.getString("MOT_DE_PASSE")); //$NON-NLS-1$

        toolkit = UI.createToolKit(dialog);
        toolkit.adapt(dialog);

        // Setting doit to false cancels the traversal, so Escape closes the shell only when the
        // change is optional.
        dialog.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE)    // Escape key pressed
                    e.doit = !forceUserToChange;        // Do not close if we need to change password
            }
        });

        // Starts empty; the expiry text is set further down, and its height is 60 only in that
        // case and 0 otherwise, so an unused message takes no space.
        final MyLabel lblMessage = new MyLabel(dialog, "", SWT.WRAP, toolkit); //$NON-NLS-1$

        final MyLabel lblName = new MyLabel(dialog, Messages.getString("NOMUSER"), SWT.NONE, toolkit); //$NON-NLS-1$
        final MyText txtName = new MyText(dialog, toolkit);
        txtName.setTextLimit(30);
        // Shows the user's name for display only; it is never read back.
        txtName.setEnabled(false);

        final MyLabel lblOldPass = new MyLabel(dialog, Messages.getString("ActualPassword"), SWT.NONE, toolkit); //$NON-NLS-1$
        txtOldPass = new MyText(dialog, toolkit);
        // On Mac the echo character is this constant instead of '*'; the same choice is made for
        // both new-password fields.
        final char oldPassEchoChar =  0x2a2a;
        txtOldPass.setEchoChar(LibPlugin.ON_MAC ? oldPassEchoChar : '*');
        txtOldPass.setTextLimit(30);

        final MyLabel lblPass = new MyLabel(dialog, Messages.getString("NEWMOTPASSE"), SWT.NONE, toolkit); //$NON-NLS-1$
        txtPass = new MyText(dialog, toolkit);
        final char  passEchoChar = 0x2a2a;
        txtPass.setEchoChar(LibPlugin.ON_MAC ? passEchoChar : '*');
        txtPass.setTextLimit(30);

        final MyLabel lblPassConfirm = new MyLabel(dialog, Messages.getString("CONFIRMMOTPASSE"), SWT.NONE, toolkit); //$NON-NLS-1$
        txtPassConfirm = new MyText(dialog, toolkit);
        txtPassConfirm.setEchoChar(LibPlugin.ON_MAC ? passEchoChar : '*');
        txtPassConfirm.setTextLimit(30);

        // Pressing Enter in the confirm field submits the form exactly as the OK button does.
        txtPassConfirm.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.character == '\r')
                    onOk();
            }
        });

        final MyButton btnOk = new MyButton(dialog, Messages.getString("OK"), SWT.PUSH, toolkit);
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onOk();
            }
        });

        final MyButton btnCancel = new MyButton(dialog, Messages.getString("ANNULER"), SWT.PUSH, toolkit);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onCancel();
            }
        });
        // With a forced change Cancel is disabled, which together with the Escape listener leaves
        // success as the only way out.
        btnCancel.setEnabled(!forceUserToChange);

        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.spacing = 5;
        dialog.setLayout(layout);

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        if (user != null && user.isMustChangePassword()) {
            data.height = 60;
        } else {
            data.height = 0;
        }
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage.getControl());
        data.left = new FormAttachment(0);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblName.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        txtName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtName.getControl());
        data.left = new FormAttachment(0);
        lblOldPass.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOldPass.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        txtOldPass.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtOldPass.getControl());
        data.left = new FormAttachment(0);
        lblPass.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPass.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        txtPass.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtPass.getControl());
        data.left = new FormAttachment(0);
        lblPassConfirm.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPassConfirm.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        txtPassConfirm.setLayoutData(data);

        data = new FormData();
        // Both buttons sit 10 px below the confirm field; Cancel is pinned to the right edge and
        // OK to 5 px left of Cancel, so the pair is right-aligned.
        data.top = new FormAttachment(txtPassConfirm.getControl(), 10);
        data.right = new FormAttachment(100);
        data.width = MyButton.getStandardButtonWidth();
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtPassConfirm.getControl(), 10);
        data.right = new FormAttachment(btnCancel.getControl(), -5);
        data.width = MyButton.getStandardButtonWidth();
        btnOk.setLayoutData(data);

        // Sets the Tab order among the listed controls, starting at the new-password field.
        dialog.setTabList(new Control[] { txtPass.getControl(), txtPassConfirm.getControl(), btnOk.getControl(), btnCancel.getControl() });

        if (user != null) {
            if (user.isMustChangePassword()) {
                lblMessage.setText(Messages.getString("VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU")); //$NON-NLS-1$
            }

            txtName.setText(user.getName());

        } else {
            // Without a session there is no user to change, so input and OK are disabled and only
            // Cancel or Escape can act.
            txtOldPass.setEnabled(false);
            txtPass.setEnabled(false);
            txtPassConfirm.setEnabled(false);

            btnOk.setEnabled(false);
        }
    }

    /**
     * pack computes the natural height, the width is then fixed at 400 and 5 px are added to the
     * height. Shell.open returns at once without running an event loop, so isOkPressed is
     * meaningful only after the shell has closed.
     */
    public void open() {
        dialog.pack();
        dialog.setSize(400, dialog.getSize().y + 5);

        UI.centerComposite(dialog, dialog.getParent());

        dialog.open();
    }

    /**
     * Any exception from validation or sending is logged and swallowed, so the dialog stays open
     * for another try.
     */
    private void onOk() {
        try {
            if (validatePassword())
                changePassword();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
        }
    }

    private boolean validatePassword() {
        // Compares the two entries exactly: "abc" and "abc " do not match and show a warning,
        // while two empty fields do match.
        boolean valid = txtPass.getText().equals(txtPassConfirm.getText());
        if (!valid) {
            final MessageBox msg = new MessageBox(dialog, SWT.ICON_WARNING | SWT.OK);
            msg.setText(Messages.getString("AVERTISSEMENT")); //$NON-NLS-1$
            msg.setMessage(Messages.getString("LES_DEUX_MOTS_DE_PASSE_NE_CORRESPONDENT_PAS")); //$NON-NLS-1$
            msg.open();
        }

        return valid;
    }

    private void changePassword() {
        try {
            // Both values are encrypted before anything is sent. An EncryptionException shows a
            // generic error and a CannotConnectToServerException shows the connection message; in
            // either case no request is made and the dialog stays open.
            String oldPassword = DesEncrypter.encryptMe(txtOldPass.getText());
            String newPassword = DesEncrypter.encryptMe(txtPass.getText());

            JobCallback callback = new JobCallback(Messages.getString("CHANGER_LE_MOT_DE_PASSE"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
                @Override
                public void responseReceived(ReturnObject response) {
                    processResponseChangePassword(response);
                }
            };

            // Sends the request with the current session; the answer arrives later through the
            // callback's responseReceived.
            UserAccessorClient.getInstance().changePasswordUser(callback, Application.get().getGlobalInstances().getSession(), oldPassword, newPassword);

        } catch (EncryptionException e1) {
            MessageUtil.unexpectedExceptionMsg(dialog);
        } catch (CannotConnectToServerException e1) {
            MessageUtil.cannotConnectToServerExceptionMsg();
        }
    }

    private void processResponseChangePassword(final ReturnObject response) {

        // If the dialog was closed before the answer came back, the response is dropped because
        // its widgets are gone.
        if (dialog.isDisposed()) {
            return;
        }

        // syncExec runs the block on the UI thread, where SWT widgets may be touched, and blocks
        // the calling thread until the block has run.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                IStatus status = response.getStatus();
                if (status.isOK()) {
                    MessageUtil.infoMsg(dialog, Messages.getString("MOT_DE_PASSE_CHANGE_AVEC_SUCCES")); //$NON-NLS-1$
                    // The flag is set before close so that code reacting to the closed shell
                    // already sees success.
                    okPressed = true;
                    dialog.close();

                } else {
                    // On failure the dialog stays open and focus returns to the current-password
                    // field for another attempt.
                    txtOldPass.setFocus();
                }
            }
        });

    }

    /**
     * Closing here leaves okPressed false.
     */
    private void onCancel() {
        dialog.close();
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    public Shell getShell() {
        return dialog;
    }
}
