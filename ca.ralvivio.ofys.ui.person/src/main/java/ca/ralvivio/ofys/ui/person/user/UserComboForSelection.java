/*
 * A table-style combo for picking a user, with columns for name, type, site and online status, and
 * a blank first row that stands for no selection. Every instance joins a shared static list, and
 * one listener on the "user" completion channel refills all live instances on the SWT display
 * thread. Each refill fetches users through UserAccessorClient, either synchronously or through a
 * job callback, and fill(List) then filters, sorts and installs the rows. The filling flag and
 * fillSelection let a user selected while a fetch is pending be selected again once the new rows
 * arrive. The constructor loads no users, so callers must call fill(boolean) themselves.
 */
package ca.ralvivio.ofys.ui.person.user;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyTableCombo;
import ca.ralvivio.ofys.ui.controls.MyTableComboDataAdapter;
import ca.ralvivio.ofys.ui.controls.ProviderAAR;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class UserComboForSelection implements IControl {
    private static final Logger logger = Logger.getLogger(UserComboForSelection.class.getName());
    /**
     * A copy-on-write list, so the refresh loop iterates over a snapshot while dispose listeners
     * remove entries without breaking the iteration.
     */
    static final List<UserComboForSelection> instances;
    private static final CompletionComboAccessorClient.CompletionComboListener listener;

    // Refills every live combo when the user list changes; disposed combos are dropped
    static {
        instances = new CopyOnWriteArrayList<UserComboForSelection>();
        // One listener is shared by all instances and registered once, when the class is
        // initialised.
        listener = new CompletionComboAccessorClient.CompletionComboListener() {
            private  final Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    final List<UserComboForSelection> toRemoveList = new ArrayList<UserComboForSelection>();
                    for (final UserComboForSelection combo : UserComboForSelection.instances) {
                        // Disposed or null entries are collected and removed in one call after the
                        // loop instead of being refilled.
                        if (combo != null && !combo.getControl().isDisposed()) {
                            combo.fill(true);
                        } else {
                            toRemoveList.add(combo);
                        }
                    }
                    UserComboForSelection.instances.removeAll(toRemoveList);
                }
            };

            @Override
            public void shouldRefresh(final ICompletionComboItem item) {
                // The item argument is ignored, so any change refreshes every combo; asyncExec
                // moves the widget work onto the display thread.
                Display.getDefault().asyncExec(this.refresh);
            }
        };
        CompletionComboAccessorClient.addListener("user", listener);
    }
    /**
     * The placeholder row kept at index 0; select(null) selects it, and fill(List) tests it by
     * identity.
     */
    private final NullXUserForSelection nullItem;
    private MyTableComboDataAdapter<XUserForSelection> adapter;
    private MyTableCombo myTableCombo;
    private final Color green;
    private static final int STANDARD_TEXT_LIMIT = 100;
    /**
     * True from the start of a fetch until fill(List) runs or an error clears it; select reads it
     * to decide whether to remember a newly added row.
     */
    private volatile boolean filling;
    /**
     * A row added by select while a fetch was pending; fill(List) selects it again after replacing
     * the rows, then clears it.
     */
    private XUserForSelection fillSelection;

    public UserComboForSelection(final Composite parent, final int style) {
        this.nullItem = new NullXUserForSelection();
        this.filling = false;
        this.myTableCombo = new MyTableCombo(parent, style | SWT.BORDER);
        this.myTableCombo.setDisplayColumnIndex(0);
        this.myTableCombo.setVisibleItemCount(10);

        this.myTableCombo.setShowTableLines(true);
        this.myTableCombo.setShowTableHeader(true);
        this.myTableCombo.setShowColorWithinSelection(false);
        this.myTableCombo.setShowFontWithinSelection(false);
        this.myTableCombo.setShowImageWithinSelection(false);
        this.myTableCombo.setTextLimit(STANDARD_TEXT_LIMIT);
        final String helpText = "\u2193 et \u2191\t Naviguer dans la table (même si la table est fermée) \nALT + \u2193\t Afficher ou fermer la table \nUne lettre\t Sélectionner le prochain utilisateur dont le nom commence par";
        ControlDecorator.decorateWithHelp(this.myTableCombo, helpText);

        // The background for rows whose session is active; it is tied to the widget's life so it
        // is released when the combo is disposed.
        this.green = ResourceGetter.getColor(204, 255, 204);
        ResourceGetter.linkResourceWithWidgetLife(this.green, this.myTableCombo);
        this.adapter = new MyTableComboDataAdapter<XUserForSelection>(this.myTableCombo);
        this.adapter.addColumn(Messages.getString("NOM"));
        this.adapter.addColumn(Messages.getString("TYPE"));
        this.adapter.addColumn(Messages.getString("SITE"));
        // The column order matches the setText indexes 0 to 3 used by the item provider below.
        this.adapter.addColumn(Messages.getString("ONLINE") + " ?", SWT.CENTER);

        this.adapter.setItemProvider(new ProviderAAR<XUserForSelection, Table, TableItem>() {
            @Override
            public TableItem get(final XUserForSelection user, final Table table) {
                final TableItem item = new TableItem(table, -1);
                if (user != null) {
                    // A blank person name falls back to the upper-cased login, so userName "jdoe"
                    // with no person name shows "JDOE"; a null type shows as empty.
                    item.setText(0, StringUtils.isBlank(user.personName) ? user.userName.toUpperCase() : user.personName);
                    item.setText(1, StringUtils.defaultString(user.personType));
                    final XSite site = SitePlugin.getDefault().getSite(user.sessionSiteId);
                    if (site != null) {
                        // The site column stays empty when the session site is unknown; the common
                        // name is preferred over the official one.
                        item.setText(2, StringUtils.isBlank(site.getNameCommon()) ? site.getNameOfficial() : site.getNameCommon());
                    }
                    if (user.sessionIsActive) {
                        item.setText(3, "√");
                        item.setBackground(UserComboForSelection.this.green);
                    }
                }
                return item;
            }
        });
        // Until the first fill completes, the placeholder is the only row.
        this.adapter.add(this.nullItem);
        instances.add(this);
        // Removing the instance on dispose keeps the shared list from holding disposed combos
        // between refreshes.
        this.myTableCombo.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                UserComboForSelection.instances.remove(UserComboForSelection.this);
            }
        });
    }

    public void fill(final boolean async) {
        if (async) {
            this.fillAsync();
        }
        else {
            this.fillSync();
        }
    }

    /**
     * The response handler calls fill(List) directly, without asyncExec as fillAsync uses, and
     * skips it if the combo is already disposed.
     */
    private void fillSync() {
        final Callback callback = new Callback() {
            @Override
            public void responseReceived(final ReturnObject response) {
                if (!UserComboForSelection.this.getControl().isDisposed()) {
                    UserComboForSelection.this.fill((List<XUserForSelection>)response.getObj());
                }
            }

            @Override
            public void exception(final Exception e) {
                UserComboForSelection.this.filling = false;
                super.exception(e);
            }
        };
        try {
            // The flag is set before the request, so a select made during the wait is remembered.
            this.filling = true;
            UserAccessorClient.getInstance().listUsersForSelectionSync(callback, Application.get().getGlobalInstances().getSession());
        }
        catch (CannotConnectToServerException e2) {
            // On a connection failure or any other error the flag is cleared, and the callback is
            // killed unless already killed, so a late response is not used.
            this.filling = false;
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        }
        catch (Exception e) {
            this.filling = false;
            logger.log(Level.SEVERE, "failed to fill usercombo", e);
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        }
    }

    private void fillAsync() {
        System.out.println("UserComboForSelection.fillAsync()");
        // The job callback hands the response to the display thread and drops it if the combo was
        // disposed meanwhile.
        final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE", new String[0])) {
            @Override
            public void responseReceived(final ReturnObject response) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserComboForSelection.this.getControl().isDisposed()) {
                            UserComboForSelection.this.fill((List<XUserForSelection>)response.getObj());
                        }
                    }
                });
            }

            @Override
            public void exception(final Exception e) {
                UserComboForSelection.this.filling = false;
                super.exception(e);
            }
        };
        try {
            this.filling = true;
            UserAccessorClient.getInstance().listUsersForSelection(callback, Application.get().getGlobalInstances().getSession());
        }
        catch (CannotConnectToServerException e2) {
            this.filling = false;
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        }
        catch (Exception e) {
            this.filling = false;
            logger.log(Level.SEVERE, "failed to fill usercombo", e);
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        }
    }

    /**
     * Changes the given list in place, so it must be modifiable: rows without a personId are
     * removed, the rest are sorted, and the placeholder is inserted. A null list only clears the
     * flag and leaves the current rows alone.
     */
    protected void fill(final List<XUserForSelection> items) {
        System.out.println("UserComboForSelection.fill()");
        this.filling = false;
        if (items == null) {
            return;
        }
        final Iterator<XUserForSelection> iterator = items.iterator();
        while (iterator.hasNext()) {
            final XUserForSelection e = iterator.next();
            if (e.personId == null) {
                iterator.remove();
            }
        }
        // Order: userName "infodata" (any case) last, then rows with a null personName, then the
        // rest by ASCII name; for example Bob, infodata, (null name), Alice becomes Alice, Bob,
        // (null name), infodata.
        Collections.sort(items, new Comparator<XUserForSelection>() {
            @Override
            public int compare(final XUserForSelection o1, final XUserForSelection o2) {
                if ("infodata".equalsIgnoreCase(o1.userName)) {
                    return "infodata".equalsIgnoreCase(o2.userName) ? 0 : 1;
                }
                if ("infodata".equalsIgnoreCase(o2.userName)) {
                    return -1;
                }
                if (o1.personName == null) {
                    return o2.personName == null ? 0 : 1;
                }
                if (o2.personName == null) {
                    return -1;
                }
                return StringUtils.compareAscii(o1.personName, o2.personName);
            }
        });
        // The placeholder is inserted after sorting so it always stays first.
        items.add(0, this.nullItem);
        this.adapter.setItems(items);
        if (this.fillSelection != null && this.fillSelection != this.nullItem) {
            this.adapter.select(this.fillSelection);
        }
        this.fillSelection = null;
    }

    @Override
    public MyTableCombo getControl() {
        return this.myTableCombo;
    }

    public void addSelectionListener(final Listener listener) {
        this.getControl().addListener(SWT.Selection, listener);
    }

    /**
     * Resolves the selected row to a full user through PersonUiPlugin; returns null when nothing
     * is selected or the row has no userId.
     */
    public XBaseUser getSelection() {
        final XUserForSelection selection = this.adapter.getSelection3();
        XBaseUser user = null;
        if (selection != null && selection.userId != null) {
            user = PersonUiPlugin.getDefault().getUser(selection.userId);
        }
        return user;
    }

    /**
     * Searches only the loaded rows, so it returns null for a user that exists but is not listed.
     */
    public XBaseUser getUserById(final Integer userId) {
        if (userId == null) {
            return null;
        }
        for (final XUserForSelection u : this.adapter.getItems()) {
            if (userId.equals(u.userId)) {
                return PersonUiPlugin.getDefault().getUser(u.userId);
            }
        }
        return null;
    }

    /**
     * A loaded row is selected directly; otherwise the full user is looked up and passed to
     * select, which appends a row for it, or selects the placeholder if the lookup gives null.
     */
    public void selectByUserId(final Integer userId) {
        if (userId == null) {
            this.select(null);
        }
        else {
            for (final XUserForSelection u : this.adapter.getItems()) {
                if (userId.equals(u.userId)) {
                    this.adapter.select(u);
                    return;
                }
            }
            final XBaseUser user = PersonUiPlugin.getDefault().getUser(userId);
            this.select(user);
        }
    }

    public void select(final XBaseUser user) {
        XUserForSelection item = this.getItem(user);
        if (user == null) {
            item = this.nullItem;
            this.adapter.select(item);
        }
        else if (item != null) {
            this.adapter.select(item);
        }
        else {
            // The user is not among the rows: a row is built, appended and selected, and it is
            // remembered if a fetch is still pending so the refill does not lose it.
            item = this.newItem(user);
            this.adapter.add(item);
            this.adapter.select(item);
            if (this.filling) {
                this.fillSelection = item;
            }
        }
    }

    public void setEnabled(final boolean enabled) {
        this.myTableCombo.setEnabled(enabled);
    }

    /**
     * Matches on userId equality and skips rows without a userId.
     */
    private XUserForSelection getItem(final XBaseUser user) {
        if (user != null) {
            for (final XUserForSelection u : this.adapter.getItems()) {
                if (u.userId != null) {
                    if (u.userId.equals(user.getId())) {
                        return u;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The row carries no type, no site and an inactive session, so its site column is blank and it
     * is never shaded green.
     */
    private XUserForSelection newItem(final XBaseUser user) {
        final XUserForSelection item = new XUserForSelection();
        item.userId = user.getId();
        item.personId = user.getIdPerson();
        item.personName = user.getPersonNameOrTextOrEmpty();
        item.personType = "";
        item.sessionIsActive = false;
        item.sessionSiteId = null;
        return item;
    }
}
