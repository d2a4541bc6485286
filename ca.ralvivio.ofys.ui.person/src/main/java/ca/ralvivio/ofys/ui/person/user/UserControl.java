/*
 * Shows the user-account part of the person editor, loading fields and role checkboxes from the
 * edited user and enabling them according to the session's rights. With no user, the fields are
 * cleared and the account panel is hidden. With a user, every field is disabled first and then
 * filled. Then one of three cases applies: holders of EDIT_USER get most fields editable, the
 * session's own account gets only the password fields, and anyone else gets a read-only view. The
 * widgets are inherited from BaseUserControl.
 */
package ca.ralvivio.ofys.ui.person.user;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.util1.encryption.DesEncrypter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UserControl extends BaseUserControl {
    public UserControl(final Composite parent, final FormToolkit toolkit, final PersonMultiEditor parentEditor) {
        super(parent, 0, parentEditor);

        // The widgets are built on this composite itself, using the form toolkit.
        this.createMyControl(this, toolkit);
    }

    @Override
    public void showCurrentUser() {
        final XUser user = this.getUser();

        // Only the user-name field's enablement is set here, and only with the EDIT_USER right;
        // the other fields keep whatever enabled state they had.
        if (user == null) {
            this.CUser.setVisible(false);
            TableItem[] items = this.tblRoles.getItems();
            for (TableItem ti : items) {
                ti.setChecked(false);
            }
            items = this.tblRolesCrisis.getItems();
            for (TableItem ti : items) {
                ti.setChecked(false);
            }
            this.chkRoleCrisisEnabled.setSelection(false);
            this.txtRoleCrisisEndDate.setDate(null);
            this.chkUser.setSelection(false);
            this.txtUserName.setRawText(null);
            if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER)) {
                this.txtUserName.setEnabled(true);
            }
            this.txtUserPass.setRawText(null);
            this.txtUserPassConfirm.setRawText(null);
            this.txtFromDate.setDate(null);
            this.txtToDate.setDate(null);
        } else {
            // Everything is disabled first, so the branches below only need to enable what each
            // case allows.
            this.CUser.setEnabled(true);
            this.chkUser.setEnabled(false);
            this.txtUserName.setEnabled(false);
            this.txtUserPass.setEnabled(false);
            this.txtUserPassConfirm.setEnabled(false);
            this.txtFromDate.setEnabled(false);
            this.txtToDate.setEnabled(false);
            this.chkRoleCrisisEnabled.setEnabled(false);
            this.txtRoleCrisisEndDate.setEnabled(false);

            final XPerson person = this.getParentEditor().getPerson();

            // The panel shows only when the person is flagged as a user and the account is not
            // deleted; the checkbox below uses the same test.
            this.CUser.setVisible(person.getIsUser() && !user.getIsDeleted());

            TableItem[] items = this.tblRoles.getItems();
            for (TableItem ti : items) {
                // A role row is checked only if its data is an XUserRole that the user's role
                // collection contains, which depends on the roles' equality.
                if (ti.getData() instanceof XUserRole && user.getRole().contains(ti.getData())) {
                    ti.setChecked(true);
                } else {
                    ti.setChecked(false);
                }
            }
            items = this.tblRolesCrisis.getItems();
            for (TableItem ti : items) {
                if (ti.getData() instanceof XUserRole && user.getCrisisRole().contains(ti.getData())) {
                    ti.setChecked(true);
                } else {
                    ti.setChecked(false);
                }
            }
            this.chkUser.setSelection(person.getIsUser() && !user.getIsDeleted());
            this.txtUserName.setRawText(user.getName());
            // Both password fields receive the same decrypted value, so they match until someone
            // edits one of them.
            this.txtUserPass.setRawText(DesEncrypter.decryptMeOr(user.getEncryptedPassword(), ""));
            this.txtUserPassConfirm.setRawText(DesEncrypter.decryptMeOr(user.getEncryptedPassword(), ""));
            this.txtFromDate.setDate(user.getValidFromDate());
            this.txtToDate.setDate(user.getValidToDate());
            // Boolean.TRUE.equals treats a null crisis flag as unchecked.
            this.chkRoleCrisisEnabled.setSelection(Boolean.TRUE.equals(user.getCrisisRoleEnabled()));
            this.txtRoleCrisisEndDate.setDate(user.getCrisisRoleEndDate());

            final XUser sessionUser = Application.get().getGlobalInstances().getSession().getUser();
            if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER)) {
                this.chkUser.setEnabled(true);
                // The user name can be edited only for an account not yet saved, that is, one with
                // a null id.
                this.txtUserName.setEnabled(user.getId() == null);
                this.txtUserPass.setEnabled(true);
                this.txtUserPassConfirm.setEnabled(true);
                // The unblock button is shown only for a blocked user; otherwise its visibility is
                // left as it was.
                if (this.getUser().getIsBlocked()) {
                    this.btnUnblockUser.setVisible(true);
                    this.btnUnblockUser.setEnabled(true);
                }
                this.txtFromDate.setEnabled(true);
                this.txtToDate.setEnabled(true);
                this.chkRoleCrisisEnabled.setEnabled(true);
                this.txtRoleCrisisEndDate.setEnabled(true);
            } else if (sessionUser.equals(user)) {
                this.btnUnblockUser.setVisible(false);
                this.btnUnblockUser.setEnabled(false);
                this.chkUser.setEnabled(false);
                this.tblRoles.setEnabled(false);
                this.tblRolesCrisis.setEnabled(false);
                this.txtUserName.setEnabled(false);
                this.txtUserPass.setEnabled(true);
                this.txtUserPassConfirm.setEnabled(true);
                this.txtFromDate.setEnabled(false);
                this.txtToDate.setEnabled(false);
                this.chkRoleCrisisEnabled.setEnabled(false);
                this.txtRoleCrisisEndDate.setEnabled(false);
            } else {
                this.btnUnblockUser.setVisible(false);
                this.btnUnblockUser.setEnabled(false);
                this.chkUser.setEnabled(false);
                this.tblRoles.setEnabled(false);
                this.tblRolesCrisis.setEnabled(false);
                this.txtUserName.setEnabled(false);
                this.txtUserPass.setEnabled(false);
                this.txtUserPassConfirm.setEnabled(false);
                this.txtFromDate.setEnabled(false);
                this.txtToDate.setEnabled(false);
                this.chkRoleCrisisEnabled.setEnabled(false);
                this.txtRoleCrisisEndDate.setEnabled(false);
            }
        }
        // Laid out again because the visibility of the panel and the unblock button may have
        // changed.
        this.layout(true);
    }

    /**
     * Reads the checkbox state, which may differ from the saved user until the form is stored.
     */
    public boolean getIsUser() {
        return this.chkUser.getSelection();
    }
}
