/*
 * A combo box for picking a task recipient, either a user or a person group, shown as a
 * four-column table of name, type, site and online state. Every live instance is kept in a shared
 * static list, and one static listener registered for "user" changes refills each undisposed
 * instance on the UI thread while pruning disposed ones. Filling fetches users from the server,
 * drops entries without a person id, sorts them, and lays out groups, then the empty item, then
 * users. The filling flag and fillSelection let a selection made during a fetch be reapplied once
 * the fetched list replaces the items.
 */
package ca.ralvivio.ofys.ui.task.wizard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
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
import ca.ralvivio.ofys.ui.person.user.NullXUserForSelection;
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
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TaskToCombo implements IControl {
	private static final Logger logger = Logger.getLogger(TaskToCombo.class.getName());

	/**
	 * Registry of live combos shared by all instances; copy-on-write so the refresh runnable can
	 * iterate while dispose listeners remove entries.
	 */
	static final List<TaskToCombo> instances = new CopyOnWriteArrayList<>();

	private final static CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {

		// Refills every live combo asynchronously; null or disposed entries are collected during
		// the loop and removed in one call afterwards.
		private final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				List<TaskToCombo> toRemoveList = new ArrayList<>();
				for (TaskToCombo combo : instances) {
					if (combo != null && !combo.getControl().isDisposed()) {
						combo.fill(true);
					}
					else {
						toRemoveList.add(combo);
					}
				}
				instances.removeAll(toRemoveList);
			}
		};

		@Override
		public void shouldRefresh(ICompletionComboItem item) {
			// The item argument is ignored; posting to the default display makes the widget checks
			// and fills run on the UI thread.
			Display.getDefault().asyncExec(refresh);
		}

	};
	static {
		// Registered once at class load under the key "user", so a single listener serves every
		// instance.
		CompletionComboAccessorClient.addListener("user", listener);
	}

	private static final int STANDARD_TEXT_LIMIT = 100;
	/**
	 * Placeholder row for "no recipient"; it is added at construction and placed between groups
	 * and users on every fill.
	 */
	private final NullXUserForSelection nullItem = new NullXUserForSelection();

	private MyTableComboDataAdapter<Object> adapter;
	private MyTableCombo myTableCombo;
	private final Color green;
	private final Color orange;
	/**
	 * Set before each server request and cleared by fill or by the error paths, which may run on a
	 * callback thread rather than the UI thread.
	 */
	private volatile boolean filling;
	/**
	 * Item chosen by select while a fetch was in flight; fill reselects it after replacing the
	 * items and then clears it.
	 */
	private Object fillSelection;

	public TaskToCombo(Composite parent, int style) {
		myTableCombo = new MyTableCombo(parent, style | SWT.BORDER) {

			@Override
			protected String getLabelControlTextPrefix(TableItem tableItem) {
				Object e =  tableItem.getData();
				if (e == null) {
					return "";
				}
				else if (e instanceof XUserForSelection) {
					return "";
				}
				else {
					return "Groupe : ";
				}

			}

		};
		myTableCombo.setDisplayColumnIndex(0);
		myTableCombo.setVisibleItemCount(10);
		myTableCombo.setShowTableLines(true);
		myTableCombo.setShowTableHeader(true);
		myTableCombo.setShowColorWithinSelection(false);
		myTableCombo.setShowFontWithinSelection(false);
		myTableCombo.setShowImageWithinSelection(false);
		myTableCombo.setTextLimit(STANDARD_TEXT_LIMIT);
		String helpText = "↓ et ↑\t Naviguer dans la table (même si la table est fermée) \n"
				+ "ALT + ↓\t Afficher ou fermer la table \n"
				+ "Une lettre\t Sélectionner le prochain élément dont le nom commence par";
		ControlDecorator.decorateWithHelp(myTableCombo, helpText);

		// Both colors are released with the combo; green marks users with an active session and
		// orange is the background of group rows.
		green = ResourceGetter.getColor(204, 255, 204);
		ResourceGetter.linkResourceWithWidgetLife(green, myTableCombo);
		orange = ResourceGetter.getColor(255, 204, 255);
		ResourceGetter.linkResourceWithWidgetLife(orange, myTableCombo);
		adapter = new MyTableComboDataAdapter<>(myTableCombo);
		// Column order here matches the setText indices 0 to 3 used by the item provider below.
		adapter.addColumn(Messages.getString("NOM"));
		adapter.addColumn(Messages.getString("TYPE"));
		adapter.addColumn(Messages.getString("SITE"));
		adapter.addColumn(Messages.getString("ONLINE") + " ?", SWT.CENTER);
		adapter.setItemProvider(new ProviderAAR<Object, Table, TableItem>() {

			@Override
			public TableItem get(Object e, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				if (e != null) {
					if (e instanceof XUserForSelection) {
						XUserForSelection user = (XUserForSelection) e;
						// The name falls back to the upper-cased user name when the person name is
						// blank, e.g. personName "" and userName "jdoe" shows "JDOE".
						item.setText(0, StringUtils.isBlank(user.personName) ? StringUtils.defaultString(user.userName).toUpperCase() : user.personName);
						item.setText(1, StringUtils.defaultString(user.personType));
						XSite site = SitePlugin.getDefault().getSite(user.sessionSiteId);
						if (site != null) {
							// Uses the site's common name, else its official name; the column
							// stays empty when the site id is unknown.
							item.setText(2, StringUtils.isBlank(site.getNameCommon()) ? site.getNameOfficial() : site.getNameCommon());
						}
						if (user.sessionIsActive) {
							item.setText(3, "√");
							item.setBackground(green);
						}
					}
					else if (e instanceof XPersonGroup) {
						item.setText(0, ((XPersonGroup) e).getName());
						item.setText(1, "Groupe");
						item.setText(2, "-");
						item.setText(3, "-");
						item.setBackground(orange);
					}

				}
				return item;

			}
		});

		// Until the first fill completes, the combo holds only the empty item.
		adapter.add(nullItem);

		instances.add(this);

		// Unregisters the combo from the shared list on dispose, so later refreshes skip it.
		myTableCombo.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(TaskToCombo.this);
			}
		});

	}

	/**
	 * True runs the fetch as a background job; false blocks until the server replies.
	 */
	public void fill(boolean async) {
		if (async) {
			fillAsync();
		}
		else {
			fillSync();
		}
	}

	/**
	 * Connection failures show the standard message, other failures are logged; both clear filling
	 * and kill the callback if it is still alive.
	 */
	private void fillSync() {
		@SuppressWarnings("rawtypes")
		Callback callback = new Callback() {

			@Override
			public void responseReceived(ReturnObject response) {
				if (!getControl().isDisposed()) {
					fill((List<XUserForSelection>)response.getObj());
				}
			}

			@Override
			public void exception(Exception e) {
				// Clearing filling stops select from storing a pending selection that no fill
				// would ever apply.
				filling = false;
				super.exception(e);
			}
		};

		try {
			filling = true;
			UserAccessorClient.getInstance().listUsersForSelectionSync(callback, Application.get().getGlobalInstances().getSession());
		} catch (CannotConnectToServerException e1) {
			filling = false;
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			filling = false;
			logger.log(Level.SEVERE, "failed to fill usercombo", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}

	}

	private void fillAsync() {
		System.out.println("UserComboForSelection.fillAsync()");
		@SuppressWarnings("rawtypes")
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {
			@Override
			public void responseReceived(ReturnObject response) {
				// The response may arrive off the UI thread, so the fill is posted to the display
				// and skipped if the combo was disposed meanwhile.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!getControl().isDisposed()) {
							fill((List<XUserForSelection>)response.getObj());
						}
					}
				});
			}

			@Override
			public void exception(Exception e) {
				filling = false;
				super.exception(e);
			}
		};

		try {
			filling = true;
			UserAccessorClient.getInstance().listUsersForSelection(
					callback,
					Application.get().getGlobalInstances().getSession());
		} catch (CannotConnectToServerException e1) {
			filling = false;
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			filling = false;
			logger.log(Level.SEVERE, "failed to fill usercombo", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}

	}

	/**
	 * Clears filling first, even when the response holds no list, so pending-selection tracking
	 * stops.
	 */
	protected void fill(List<XUserForSelection> users) {
		System.out.println("UserComboForSelection.fill()");
		filling = false;
		if (users == null) {
			return;
		}
		// Removes entries without a person id from the received list in place.
		Iterator<XUserForSelection> iterator = users.iterator();
		while (iterator.hasNext()) {
			XUserForSelection e = iterator.next();
			if (e.personId == null) {
				iterator.remove();
			}
		}
		// Named users sort by ASCII, users without a person name come next, and "infodata" (any
		// case) goes last; e.g. [infodata, null-name, Bob, Alice] becomes Alice, Bob, null-name,
		// infodata.
		Collections.sort(users, new Comparator<XUserForSelection>() {

			@Override
			public int compare(XUserForSelection o1, XUserForSelection o2) {
				if ("infodata".equalsIgnoreCase(o1.userName)) {
					return "infodata".equalsIgnoreCase(o2.userName) ? 0 : 1;
				}
				else if ("infodata".equalsIgnoreCase(o2.userName)) {
					return -1;
				}
				else if (o1.personName == null) {
					return o2.personName == null ? 0 : 1;
				}
				else if (o2.personName == null) {
					return -1;
				}
				else {
					return StringUtils.compareAscii(o1.personName, o2.personName);
				}
			}
		});
		final List<XPersonGroup> groups = Application.get().getPersonPluginController().getActivePersonGroups().collect(Collectors.toList());
		final List<Object> list = new ArrayList<>();
		list.addAll(groups);
		list.add(nullItem);
		list.addAll(users);
		adapter.setItems(list);
		// Reselects an item chosen during the fetch, skipping the empty item.
		if (fillSelection != null && fillSelection != nullItem) {
			adapter.select(fillSelection);
		}
		fillSelection = null;

	}

	@Override
	public MyTableCombo getControl() {
		return myTableCombo;
	}

	public void addSelectionListener(Listener listener) {
		getControl().addListener(SWT.Selection, listener);
	}

	/**
	 * The user id takes precedence when both ids are given; with neither, the selection is left
	 * unchanged.
	 */
	public void select(Integer toUser, Integer toGroup) {
		if (toUser != null) {
			XBaseUser user = PersonUiPlugin.getDefault().getUser(toUser);
			select(user);
		}
		else if (toGroup != null) {
			XPersonGroup group = Application.get().getPersonPluginController().getPersonGroupById(toGroup, true, true);
			select(group);
		}
	}

	/**
	 * An existing matching group row is selected; otherwise the group is added, selected, and
	 * remembered so a running fill reselects it.
	 */
	private void select(XPersonGroup group) {
		XPersonGroup item = getGroupItem(group);
		if (group == null) {
			adapter.add(item);
			adapter.select(item);
		}
		else if (item != null) {
			adapter.select(item);
		}
		else {
			item = group;
			adapter.add(item);
			adapter.select(item);
			if (filling) {
				fillSelection = group;
			}
		}

	}

	/**
	 * User rows are resolved to the full user by id, rows without a user id yield null, and groups
	 * are returned as they are.
	 */
	public Object getSelection() {
		Object selection = adapter.getSelection3();
		if (selection instanceof XUserForSelection) {
			XUserForSelection x = (XUserForSelection) selection;
			if (x.userId == null) {
				return null;
			}
			XBaseUser user = PersonUiPlugin.getDefault().getUser(x.userId);
			return user;
		}
		if (selection instanceof XPersonGroup) {
			return selection;
		}
		return null;
	}

	public XPersonGroup getGroupSelection() {
		Object selection = getSelection();
		if (selection instanceof XPersonGroup) {
			return (XPersonGroup) selection;
		}
		return null;
	}

	/**
	 * Same as getSelection, but group selections yield null.
	 */
	public XBaseUser getUserSelection() {
		Object selection = adapter.getSelection3();
		if (selection instanceof XUserForSelection) {
			XUserForSelection x = (XUserForSelection) selection;
			if (x.userId == null) {
				return null;
			}
			XBaseUser user = PersonUiPlugin.getDefault().getUser(x.userId);
			return user;
		}
		return null;
	}

	/**
	 * An existing row with the same user id is selected; otherwise a minimal row is built, added
	 * and selected, and remembered if a fill is running.
	 */
	public void select(XBaseUser user) {
		XUserForSelection item = getUserItem(user);
		if (user == null) {
			adapter.add(item);
			adapter.select(item);
		}
		else if (item != null) {
			adapter.select(item);
		}
		else {
			item = newItem(user);
			adapter.add(item);
			adapter.select(item);
			if (filling) {
				fillSelection = item;
			}
		}
	}

	/**
	 * Matches rows by user id only; a null user or no match gives null.
	 */
	private XUserForSelection getUserItem(final XBaseUser user) {
		if (user != null) {
			for (Object u : adapter.getItems()) {
				if (u instanceof XUserForSelection) {
					XUserForSelection item = (XUserForSelection) u;
					if (item.userId != null && item.userId.equals(user.getId())) {
						return item;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Group rows are matched with equals against the requested group.
	 */
	private XPersonGroup getGroupItem(XPersonGroup group) {
		if (group != null) {
			for (Object u : adapter.getItems()) {
				if (u instanceof XPersonGroup) {
					XPersonGroup item = (XPersonGroup) u;
					if (item.equals(group)) {
						return item;
					}
				}
			}
			return null;
		}
		return null;

	}

	/**
	 * Builds a row with an empty type, no site and an inactive session, so it shows no online mark
	 * and no green background.
	 */
	private XUserForSelection newItem(XBaseUser user) {
		XUserForSelection item = new XUserForSelection();
		item.userId = user.getId();
		item.personId = user.getIdPerson();
		item.personName = user.getPersonNameOrTextOrEmpty();
		item.personType = "";
		item.sessionIsActive = false;
		item.sessionSiteId = null;
		return item;
	}

	public void setEnabled(boolean enabled) {
		myTableCombo.setEnabled(enabled);
	}

}
