/*
 * Builds an SWT form panel that edits the user account attached to the person in a
 * PersonMultiEditor, and pushes each widget change straight into that person's XUser.
 * createMyControl creates the widgets, wires one EditorModifyListener per widget and lays
 * everything out; every listener reaches the XUser through getUser(), which reads it from the
 * parent editor's current person on each call, so no user object is cached here. setTblRoles fills
 * both role tables with choices, subclasses display existing data in showCurrentUser, and
 * doUnblockUser asks the server to unblock the account.
 */
package ca.ralvivio.ofys.ui.person.user;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.encryption.DesEncrypter;
import ca.ralvivio.util1.encryption.EncryptionException;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract base for the user panel: subclasses supply showCurrentUser, and everything else
 * (widgets, listeners, layout, role tables, unblocking) is shared here.
 */
public abstract class BaseUserControl extends Composite
{
    /**
     * Set once by the constructor; it is the only route to the person and XUser that the listeners
     * edit.
     */
    private PersonMultiEditor parentEditor;

    public static final int STANDARD_TEXT_LIMIT = 100;

    public BaseUserControl(final Composite parent, final int style, final PersonMultiEditor parentEditor)
    {
        super(parent, style);
        this.parentEditor = parentEditor;
    }

    /**
     * Container for every user field except the checkbox; it starts hidden and is shown only while
     * chkUser is selected.
     */
    protected Composite CUser;
    protected MyLabel lblUserName;
    protected MyLabel lblUserPass;
    protected MyLabel lblUserPassConfirm;
    protected MyButton chkUser;
    protected MyMaskedText txtUserName;
    protected MyMaskedText txtUserPass;
    protected MyMaskedText txtUserPassConfirm;

    protected Table tblRoles;
    protected Table tblRolesCrisis;

    protected MyCalendarText txtRoleCrisisEndDate;
    protected MyButton chkRoleCrisisEnabled;
    protected MyButton btnUnblockUser;
    protected MyLabel lblTo;
    protected MyLabel lblUserValidityDateRange;

    protected MyCalendarText txtFromDate;
    protected MyCalendarText txtToDate;

    /**
     * Must run once before setTblRoles or any getter, since every widget field stays null until
     * this method creates it. The checkbox and CUser are created on the given parent, while the
     * remaining widgets are created inside CUser or inside the two role groups.
     */
    public void createMyControl(final Composite parent, final FormToolkit toolkit)
    {
        toolkit.adapt(this);

        this.CUser = toolkit.createComposite(parent);
        this.CUser.setVisible(false);

        this.chkUser = new MyButton(parent, Messages.getString("EST_UN_UTILISATEUR"), SWT.CHECK, toolkit);

        this.lblUserName = new MyLabel(this.CUser, Messages.getString("NOM"), SWT.NULL, toolkit);
        this.txtUserName = new MyMaskedText(this.CUser, SWT.NONE, toolkit);
        // The name field gets a 30-position mask with the CASE_LOWER option, and the field is
        // marked as required.
        this.txtUserName.setMask(new MyMask(MyMask.toLength('#', 30), MyMask.CASE_LOWER));
        this.txtUserName.showRequiredFieldDecorator(true);

        this.lblUserPass = new MyLabel(this.CUser, Messages.getString("MOT_DE_PASSE"), SWT.NULL, toolkit);
        final char macEchoChar = 0x2a2a;
        this.txtUserPass = new MyMaskedText(this.CUser, SWT.NONE, toolkit);
        this.txtUserPass.setMask(new MyMask(MyMask.toLength('!', 30)));
        // On Mac the password fields echo the macEchoChar constant instead of '*'.
        this.txtUserPass.setEchoChar(LibPlugin.ON_MAC ? macEchoChar : '*');
        this.txtUserPass.showRequiredFieldDecorator(true);

        this.lblUserPassConfirm = new MyLabel(this.CUser, Messages.getString("CONFIRMATION_MOT_DE_PASSE"), SWT.NULL, toolkit);
        this.txtUserPassConfirm = new MyMaskedText(this.CUser, SWT.NONE, toolkit);
        this.txtUserPassConfirm.setMask(new MyMask(MyMask.toLength('!', 30)));
        this.txtUserPassConfirm.setEchoChar(LibPlugin.ON_MAC ? macEchoChar : '*');
        this.txtUserPassConfirm.showRequiredFieldDecorator(true);

        final FontAwareGroup groupRole = new FontAwareGroup(this.CUser, toolkit);
        groupRole.setText("Rôle(s) habituel(s)");
        // Check-style table: each row's data holds its XUserRole, and the selection listeners read
        // that data back to rebuild the role set.
        this.tblRoles = new Table(groupRole, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL);

        final FontAwareGroup groupRoleCrisis = new FontAwareGroup(this.CUser, toolkit);
        groupRoleCrisis.setText("Rôle(s) lors d'une situation de crise");
        this.chkRoleCrisisEnabled = new MyButton(groupRoleCrisis, "Mode activé", SWT.CHECK, toolkit);
        final MyLabel lblRoleCrisisEndDate = new MyLabel(groupRoleCrisis, "Date de fin", SWT.LEFT, toolkit);
        this.txtRoleCrisisEndDate = new MyCalendarText(groupRoleCrisis, SWT.NONE, toolkit);
        this.tblRolesCrisis = new Table(groupRoleCrisis, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL);

        this.btnUnblockUser = new MyButton(this.CUser, Messages.getString("DEBLOQUER"), SWT.PUSH, toolkit);
        this.btnUnblockUser.setVisible(false);

        this.lblTo = new MyLabel(this.CUser, "-", SWT.LEFT, toolkit);

        this.lblUserValidityDateRange = new MyLabel(this.CUser, Messages.getString("INTERVAL_ACTIVITE"), SWT.LEFT, toolkit);
        this.txtFromDate = new MyCalendarText(this.CUser, SWT.NONE, toolkit);
        this.txtToDate = new MyCalendarText(this.CUser, SWT.NONE, toolkit);

        // Toggling the checkbox sets the person's isUser flag. The first time it creates and
        // initializes a fresh XUser. After that, unchecking keeps the existing XUser and only sets
        // isDeleted to true; checking again sets it back to false.
        this.chkUser.addSelectionListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                BaseUserControl.this.getParentEditor().getPerson().setIsUser(BaseUserControl.this.chkUser.getSelection());

                // Example: a person with no user whose box is checked gets a new initialized
                // XUser, and isDeleted is not touched on that first pass.
                if (BaseUserControl.this.getUser() == null)
                {
                    BaseUserControl.this.getParentEditor().getPerson().setUser(new XUser());
                    BaseUserControl.this.getUser().initialize();
                }
                else
                    BaseUserControl.this.getUser().setIsDeleted(!BaseUserControl.this.chkUser.getSelection());

                BaseUserControl.this.CUser.setVisible(BaseUserControl.this.chkUser.getSelection());
            }
        });

        this.txtUserName.addModifyListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                // The name is copied to the user on every keystroke, so the model always holds the
                // full current text.
                BaseUserControl.this.getUser().setName(BaseUserControl.this.txtUserName.getText());
            }
        });

        this.tblRoles.addSelectionListener(new EditorModifyListener(this.getParentEditor(), SWT.Selection)
        {
            @Override
            public void edited(final Event e)
            {
                // The set is rebuilt from every checked row on each selection event, so it always
                // mirrors the whole table; unchecking every row stores an empty set.
                final EnumSet<XUserRole> roles = EnumSet.noneOf(XUserRole.class);
                for (final TableItem item : BaseUserControl.this.tblRoles.getItems())
                {
                    if (item.getChecked())
                        roles.add((XUserRole) item.getData());
                }
                BaseUserControl.this.getUser().setRole(roles);
            }
        });

        this.tblRolesCrisis.addSelectionListener(new EditorModifyListener(this.getParentEditor(), SWT.Selection)
        {
            @Override
            public void edited(final Event e)
            {
                // Same rebuild as for the regular roles, but stored through setCrisisRole from the
                // crisis table.
                final EnumSet<XUserRole> roles = EnumSet.noneOf(XUserRole.class);
                for (final TableItem item : BaseUserControl.this.tblRolesCrisis.getItems())
                {
                    if (item.getChecked())
                        roles.add((XUserRole) item.getData());
                }
                BaseUserControl.this.getUser().setCrisisRole(roles);
            }
        });

        this.chkRoleCrisisEnabled.addSelectionListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                BaseUserControl.this.getUser().setCrisisRoleEnabled(BaseUserControl.this.chkRoleCrisisEnabled.getSelection());
            }
        });

        this.txtRoleCrisisEndDate.addDateListener(new EditorModifyListener(this.getParentEditor(), EditorModifyListener.DateChanged)
        {
            @Override
            public void edited(final Event e)
            {
                // For DateChanged events, e.data carries the chosen LocalDate, which is cast and
                // stored as the crisis end date.
                BaseUserControl.this.getUser().setCrisisRoleEndDate((LocalDate) e.data);
            }
        });

        this.txtUserPass.addModifyListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                // Only the encrypted form of the password text is stored on the user. If
                // encryption fails, an error message is shown and the user's previous encrypted
                // value is left unchanged.
                try
                {
                    BaseUserControl.this.getUser().setEncryptedPassword(DesEncrypter.encryptMe(BaseUserControl.this.txtUserPass.getText()));
                }
                catch (final EncryptionException e1)
                {
                    MessageUtil.unexpectedExceptionMsg(BaseUserControl.this.getShell());
                }
            }
        });

        this.txtUserPassConfirm.addModifyListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                try
                {
                    // The confirmation text is encrypted with the same DesEncrypter call and
                    // stored in its own field on the user.
                    BaseUserControl.this.getUser().setEncryptedPasswordConfirm(DesEncrypter.encryptMe(BaseUserControl.this.txtUserPassConfirm.getText()));
                }
                catch (final EncryptionException e1)
                {
                    MessageUtil.unexpectedExceptionMsg(BaseUserControl.this.getShell());
                }
            }
        });

        this.btnUnblockUser.addSelectionListener(new EditorModifyListener(this.getParentEditor())
        {
            @Override
            public void edited(final Event e)
            {
                // Delegates to doUnblockUser, which talks to the server instead of editing the
                // user directly.
                BaseUserControl.this.doUnblockUser();
            }
        });

        this.txtFromDate.addDateListener(new EditorModifyListener(this.getParentEditor(), EditorModifyListener.DateChanged)
        {
            @Override
            public void edited(final Event e)
            {
                BaseUserControl.this.getUser().setValidFromDate((LocalDate) e.data);
            }
        });

        this.txtToDate.addDateListener(new EditorModifyListener(this.getParentEditor(), EditorModifyListener.DateChanged)
        {
            @Override
            public void edited(final Event e)
            {
                BaseUserControl.this.getUser().setValidToDate((LocalDate) e.data);
            }
        });

        // LAYOUT
        final FormLayout formLayout = new FormLayout();
        // Spacing of 5 between attached controls; the same FormLayout instance is also given to
        // CUser.
        formLayout.spacing = 5;
        this.setLayout(formLayout);

        this.CUser.setLayout(formLayout);

        FormData data;

        // The checkbox sits at 2% from the top and spans from the left edge to 98% of the width.
        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(2);
        data.right = new FormAttachment(98);
        this.chkUser.setLayoutData(data);

        // LAYOUt FOR USER
        data = new FormData();
        data.left = new FormAttachment(0);
        // CUser is attached under the checkbox and stretches to the full width.
        data.top = new FormAttachment(this.chkUser.getControl());
        data.right = new FormAttachment(100);
        this.CUser.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        this.lblUserName.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.lblUserName.getControl());
        data.width = 150;
        this.txtUserName.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.txtUserName.getControl());
        this.lblUserPass.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.lblUserPass.getControl());
        data.width = 150;
        this.txtUserPass.setLayoutData(data);

        // The confirmation label is placed right of the password field and top-aligned with the
        // password label, so the two password fields share one row.
        data = new FormData();
        data.left = new FormAttachment(this.txtUserPass.getControl());
        data.top = new FormAttachment(this.lblUserPass.getControl(), 0, SWT.TOP);
        this.lblUserPassConfirm.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(this.lblUserPassConfirm.getControl(), 0, SWT.LEFT);
        data.top = new FormAttachment(this.lblUserPassConfirm.getControl());
        data.width = 150;
        this.txtUserPassConfirm.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.txtUserPassConfirm.getControl());
        this.lblUserValidityDateRange.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.lblUserValidityDateRange.getControl());
        this.txtFromDate.setLayoutData(data);

        // The from-date field, the "-" label and the to-date field form one row under the validity
        // label.
        data = new FormData();
        data.left = new FormAttachment(this.txtFromDate.getControl());
        data.top = new FormAttachment(this.lblUserValidityDateRange.getControl());
        this.lblTo.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(this.lblTo.getControl());
        data.top = new FormAttachment(this.lblUserValidityDateRange.getControl());
        this.txtToDate.setLayoutData(data);

        data = new FormData();
        // The unblock button goes under the date row; the regular role group hangs below it, and
        // the crisis group hangs below that.
        data.top = new FormAttachment(this.txtToDate.getControl());
        data.left = new FormAttachment(0);
        this.btnUnblockUser.setLayoutData(data);

        // A FillLayout makes the role table fill its group, inside a 4-pixel margin.
        final FillLayout groupRoleLayout = new FillLayout();
        groupRoleLayout.marginWidth = 4;
        groupRoleLayout.marginHeight = 4;
        groupRole.setLayout(groupRoleLayout);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(this.btnUnblockUser.getControl());
        groupRole.setLayoutData(data);


        final FormLayout groupRoleCrisisLayout = new FormLayout();
        groupRoleCrisisLayout.spacing = 5;
        groupRoleCrisisLayout.marginTop = 5;
        groupRoleCrisisLayout.marginRight = 5;

        groupRoleCrisis.setLayout(groupRoleCrisisLayout);
        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(groupRole);
        groupRoleCrisis.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        this.tblRolesCrisis.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        // Inside the crisis group, the table takes the left column and the enable checkbox and end
        // date sit to its right.
        data.left = new FormAttachment(this.tblRolesCrisis);
        this.chkRoleCrisisEnabled.setLayoutData(data);

        data = new FormData();
        // The end-date label is centered vertically on the date field, which sits below the enable
        // checkbox.
        data.top = new FormAttachment(this.txtRoleCrisisEndDate.getControl(), 0, SWT.CENTER);
        data.left = new FormAttachment(this.tblRolesCrisis);
        lblRoleCrisisEndDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.chkRoleCrisisEnabled);
        data.left = new FormAttachment(lblRoleCrisisEndDate.getControl());
        this.txtRoleCrisisEndDate.setLayoutData(data);

        // Sizes the crisis group to its preferred size after its children have layout data.
        groupRoleCrisis.pack();

        // EndLayout

        toolkit.paintBordersFor(parent);
    }

    /**
     * Sends an unblock request for the current user's id using the session's global session, and
     * reports the result through a JobCallback. getUser() must return a user with an id, because
     * it is dereferenced before the call.
     */
    protected void doUnblockUser()
    {
        try
        {
            final JobCallback callback = new JobCallback(Messages.getString("DEBLOQUER"), DefaultStatusHandler.getInstance())
            {
                @Override
                public void responseReceived(final ReturnObject response)
                {
                    // The dialog and the local flag change happen only when the response status is
                    // OK to proceed.
                    if (response.getStatus().isOkToProceed())
                        BaseUserControl.this.getDisplay().asyncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageUtil.infoMsg(BaseUserControl.this.getShell(), "Utilisateur débloqué. Fermer l'éditeur pour rafraichir.");
    
                                // Clears the in-memory blocked flag so the edited user matches the
                                // server; the message asks the user to close the editor so other
                                // data is reloaded.
                                BaseUserControl.this.getUser().isBlocked = false;
                            }
                        });
                }
            };

            UserAccessorClient.getInstance().unblockUser(callback, Application.get().getGlobalInstances().getSession(), this.getUser().getId());
        }
        catch (final CannotConnectToServerException e1)
        {
            // If the server cannot be reached, a connection message is shown and no callback is
            // made.
            MessageUtil.cannotConnectToServerExceptionMsg();
        }
    }

    /**
     * @return the tblRoles
     */
    public Table getTblRoles()
    {
        return this.tblRoles;
    }

    /**
     * @return the tblRolesCrisis
     */
    public Table getTblRolesCrisis()
    {
        return this.tblRolesCrisis;
    }

    /**
     * Replaces every row in both tables with one row per role from the same list, in list order.
     * New rows are unchecked, so any checks for the current user must be applied after this call.
     * An empty list leaves both tables empty.
     */
    public void setTblRoles(final List<XUserRole> roles)
    {
        this.tblRoles.removeAll();
        for (final XUserRole role : roles)
        {
            final TableItem ti = new TableItem(this.tblRoles, SWT.NONE);
            ti.setText(role.toString());
            ti.setData(role);
        }

        this.tblRolesCrisis.removeAll();
        for (final XUserRole role : roles)
        {
            final TableItem ti = new TableItem(this.tblRolesCrisis, SWT.NONE);
            ti.setText(role.toString());
            ti.setData(role);
        }

    }

    protected XUser getUser()
    {
        // Returns null when the editor has no person, and the person's user can also be null until
        // the checkbox first creates one.
        final XPerson person = this.getParentEditor().getPerson();
        return person == null ? null : person.getUser();
    }
      

    /**
     * Affiches les données de la session. Le code doit gèrer les cas de null de façon à afficher correctement s'il y n'est a pas de
     * session.
     */
    public abstract void showCurrentUser();

    /**
     * @return the parentEditor
     */
    public PersonMultiEditor getParentEditor()
    {
        return this.parentEditor;
    }

}
