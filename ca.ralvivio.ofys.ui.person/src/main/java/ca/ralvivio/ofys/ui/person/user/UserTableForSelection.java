/*
 * Shows users in an SWT table for picking one, with name, type, site and online columns, and rows
 * with an active session shaded green. Each instance adds itself to a static list, and a static
 * listener for "user" completion changes posts a refresh to the UI thread that re-fills every live
 * instance asynchronously. fill(boolean) asks UserAccessorClient for the rows, either directly or
 * through a job, and the reply lands in fill(List), which filters, sorts and hands the rows to the
 * adapter. The filling flag and fillSelection let select() queue a choice made during a load so it
 * is applied again once the rows arrive.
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
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.ProviderAAR;
import ca.ralvivio.ofys.ui.controls.TableDataAdapter;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class UserTableForSelection implements IControl {

	private static final Logger logger = Logger.getLogger(UserTableForSelection.class.getName());
	/**
	 * Copy-on-write, so the refresh loop can iterate while constructors and dispose listeners add
	 * or remove instances without a ConcurrentModificationException.
	 */
	static final List<UserTableForSelection> instances = new CopyOnWriteArrayList<UserTableForSelection>();
	/**
	 * One listener shared by all instances and registered once in the static block; it ignores the
	 * changed item and refreshes every table.
	 */
	private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {

		private final Runnable refresh = new Runnable() {

			public void run() {
				List<UserTableForSelection> toRemoveList = new ArrayList<UserTableForSelection>();
				// Null or disposed entries are gathered and removed in one call after the loop, so
				// instances whose dispose listener did not remove them are dropped here.
				for (final UserTableForSelection combo : instances) {
					if (combo != null && ! combo.getControl().isDisposed()) {
						combo.fill(true);
					} else {
						toRemoveList.add(combo);
					}
				}
				instances.removeAll(toRemoveList);
			}

		};

		public void shouldRefresh(ICompletionComboItem item) {
			// Widgets may only be touched on the display thread, so the refresh is queued there
			// instead of running on the caller's thread.
			Display.getDefault().asyncExec(refresh);
		}

	};

	private TableDataAdapter<XUserForSelection> adapter;
	private FontAwareTable myTable;
	private final Color green;

	/**
	 * Set before each request and cleared by fill(List) or by any failure path; volatile so that a
	 * write from a callback thread is seen by select() on the UI thread.
	 */
	private volatile boolean filling;
	/**
	 * Selection queued by select() during a load; fill(List) applies it after setting the rows and
	 * then clears it.
	 */
	private XUserForSelection fillSelection;
	private PredicateA<XUserForSelection> fillPredicate;

	static {
		CompletionComboAccessorClient.addListener("user", listener);
	}

	public UserTableForSelection(final Composite parent, final int style) {
		myTable = new FontAwareTable(parent, style | SWT.BORDER);
		myTable.setLinesVisible(true);
		myTable.setHeaderVisible(true);

		green = ResourceGetter.getColor(204, 255, 204);
		// Ties the colour to the table's life, so it is released when the table is disposed.
		ResourceGetter.linkResourceWithWidgetLife(green, myTable);
		adapter = new TableDataAdapter<XUserForSelection>(myTable);
		adapter.addColumn(Messages.getString("NOM"));
		adapter.addColumn(Messages.getString("TYPE"));
		adapter.addColumn(Messages.getString("SITE"));
		adapter.addColumn(Messages.getString("ONLINE") + " ?", SWT.CENTER);

		adapter.setItemProvider(new ProviderAAR<XUserForSelection, Table, TableItem>() {

			public TableItem get(XUserForSelection user, Table table) {
				TableItem item = new TableItem(table, -1);
				// A null user still yields a row, which stays empty.
				if (user != null) {
					// A blank person name falls back to the upper-cased user name, so user "jdoe"
					// with no person name shows as "JDOE".
					item.setText(0, StringUtils.isBlank(user.personName) ? user.userName.toUpperCase() : user.personName);
					item.setText(1, StringUtils.defaultString(user.personType));
					XSite site = SitePlugin.getDefault().getSite(user.sessionSiteId);
					if (site != null) {
						// Prefers the site's common name and falls back to the official one; the
						// cell stays empty when the session site id resolves to no site.
						item.setText(2, StringUtils.isBlank(site.getNameCommon()) ? site.getNameOfficial() : site.getNameCommon());
					}
					// Only active sessions get the mark in the online column and the green
					// background.
					if (user.sessionIsActive) {
						//check
						item.setText(3, Character.toString('\u221A'));
						item.setBackground(green);
					}
				}
				return item;
			}
		});

		// Registration lets the static refresh reach this table; the dispose listener below undoes
		// it so disposed tables are not filled.
		instances.add(this);
		myTable.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				instances.remove(UserTableForSelection.this);
			}

		});

	}

	public void fill(boolean async) {
		if (async) {
			fillAsync();
		} else {
			fillSync();
		}
	}
	
	private void fillSync() {
		Callback callback = new Callback() {

			public void responseReceived(ReturnObject response) {
				// A table closed before the reply arrives is left alone.
				if (! getControl().isDisposed()) {
					fill((List<XUserForSelection>) response.getObj());
				}
			}

			@Override
			public void exception(Exception e) {
				// Clearing the flag on failure keeps select() from queuing a choice for a fill
				// that will never arrive.
				filling = false;
				super.exception(e);
			}

		};
		
		try {
			// Raised before the request so a select() made while waiting is queued in
			// fillSelection.
			filling = true;
			UserAccessorClient.getInstance().listUsersForSelectionSync(callback, Application.get().getGlobalInstances().getSession());
		} catch (CannotConnectToServerException e1) {
			// On a connection failure the user is told, and the callback is killed unless it is
			// already killed.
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
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {
			public void responseReceived(final ReturnObject response) {
				// The job delivers its reply off the UI thread, so the table update is posted to
				// the display.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (! getControl().isDisposed()) {
							fill((List<XUserForSelection>) response.getObj());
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
			UserAccessorClient.getInstance().listUsersForSelection(callback, Application.get().getGlobalInstances().getSession());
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
	 * Filters and sorts the given list in place, so it must be mutable and support iterator
	 * removal; a null list changes nothing.
	 */
	protected void fill(List<XUserForSelection> items) {
		System.out.println("UserComboForSelection.fill()");
		if (items == null) {
			return;
		}

		// les donnees avec identifiant null sont effacees
		Iterator<XUserForSelection> iterator = items.iterator();
		while (iterator.hasNext()) {
			XUserForSelection e = iterator.next();
			if (e.personId == null) {
				iterator.remove();
			}
		}

		// les donnees où le filtre est faux sont effacees
		if (fillPredicate != null) {
			iterator = items.iterator();
			while (iterator.hasNext()) {
				XUserForSelection e = iterator.next();
				if (! fillPredicate.evaluate(e)) {
					iterator.remove();
				}
			}
		}

		// le compte special a la fin de la liste, puis tri par nom
		Collections.sort(items, new Comparator<XUserForSelection>() {

			// The special account always sorts last, rows without a person name come after named
			// ones, and the rest follow compareAscii; for example "Martin", an unnamed row and the
			// special account come out in that order.
			public int compare(XUserForSelection o1, XUserForSelection o2) {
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

		adapter.setItems(items);
		if (fillSelection != null) {
			// Re-applied after setItems because setting the rows replaces what select() added
			// during the load.
			adapter.select(fillSelection);
			fillSelection = null;
		}
		filling = false;

		// Done after the rows are set so the column widths fit the new text.
		UI.autoAdjustColumnWidthToContent(getControl());
	}

	public TableDataAdapter<XUserForSelection> getAdapter() {
		return adapter;
	}

	public Table getControl() {
		return myTable;
	}

	public void addSelectionListener(Listener listener) {
		getControl().addListener(SWT.Selection, listener);
	}
	
	/**
	 * Le user est détecté par son identifiant
	 */
	public XBaseUser getSelection() {
		// The table row only carries ids, so the full user is looked up through PersonUiPlugin; a
		// row without a user id gives null.
		XUserForSelection selection = adapter.getSelection3();
		if (selection != null && selection.userId != null) {
			return PersonUiPlugin.getDefault().getUser(selection.userId);
		}
		return null;
	}

	/**
	 * Le user est détecté par son identifiant
	 */
	public XBaseUser getUserById(Integer userId) {
		if (userId == null) {
			return null;
		}

		// Unlike selectByUserId, only users already shown in the table are found; any other id
		// gives null.
		for (XUserForSelection u : adapter.getItems()) {
			if (userId.equals(u.userId)) {
				return PersonUiPlugin.getDefault().getUser(u.userId);
			}
		}

		return null;
	}
	
	public void selectByUserId(Integer userId) {
		if (userId == null) {
			select(null);
			return;
		}
		
		for (XUserForSelection u : adapter.getItems()) {
			if (userId.equals(u.userId)) {
				adapter.select(u);
				return;
			}
		}
		
		// An id missing from the table is looked up and passed to select(), which adds a row for
		// it; if the lookup gives null, the selection is cleared.
		XBaseUser user = PersonUiPlugin.getDefault().getUser(userId);
		select(user);
	}

	/**
	 * Si la table est en mode remplissage et que le user n'est pas encore dans la liste, il est mis en attente pour être sélectionné après le remplissage.
	 */
	public void select(XBaseUser user) {
		// A user not yet in the table gets a built row with empty type and site, which is added
		// and selected; during a load it is also queued so fill(List) selects it again.
		XUserForSelection item = getItem(user);
		// With no user, nothing is selected.
		if (user == null) {
			adapter.selectNone();
		} else {
			if (item != null) {
				adapter.select(item);
			} else {
				item = newItem(user);
				adapter.add(item);
				adapter.select(item);
				if (filling) {
					fillSelection = item;
				}
			}
		}
	}

	public void setEnabled(boolean enabled) {
		myTable.setEnabled(enabled);
	}

	/**
	 * Matches on user id only; rows with a null user id never match.
	 */
	private XUserForSelection getItem(XBaseUser user) {
		if (user != null) {
			for (XUserForSelection u : adapter.getItems()) {
				if (u.userId != null && u.userId.equals(user.getId())) {
					return u;
				}
			}
		}
		return null;
	}

	private XUserForSelection newItem(XBaseUser user) {
		XUserForSelection item = new XUserForSelection();
		item.userId = user.getId();
		item.personId = user.getIdPerson();
		// Built rows show as offline with no site, since only the id, person id and name come from
		// XBaseUser.
		item.personName = user.getPersonNameOrTextOrEmpty();
		item.personType = ""; // TODO on pourrait récuperer le type de personne au lieu d'un champ vide
		item.sessionIsActive = false;
		item.sessionSiteId = null; // TODO on pourrait récuperer le site au lieu d'un champ vide
		return item;
	}

	public PredicateA<XUserForSelection> getFillPredicate() {
		return fillPredicate;
	}

	public void setFillPredicate(PredicateA<XUserForSelection> fillPredicate) {
		this.fillPredicate = fillPredicate;
	}

	/**
	 * Opens an application-modal shell holding the table stretched to its margins, and returns the
	 * table without filling it, so the caller starts the load; when there is no session only a
	 * warning is shown and null is returned.
	 */
	public static UserTableForSelection openNewDialog(Shell parent) {
		final MutableObject<UserTableForSelection> tableObject = new MutableObject<UserTableForSelection>();

		Shell shell = new Shell(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());

		if (Application.get().getGlobalInstances().getSession() == null) {
			new NoSessionWarningComposite(shell, SWT.NONE);
		} else {
			FontAwareComposite composite = new FontAwareComposite(shell, SWT.NONE);
			UserTableForSelection table = new UserTableForSelection(composite, SWT.FULL_SELECTION | SWT.BORDER);
			tableObject.setValue(table);
			FormLayout layout = new FormLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.spacing = 5;
			composite.setLayout(layout);
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.bottom = new FormAttachment(100);
			table.getControl().setLayoutData(data);
		}

		// Fixed 800 by 400 size, centred over the parent shell before opening.
		shell.setSize(800, 400);
		UI.centerComposite(shell, shell.getParent());
		shell.open();
		return tableObject.getValue();
	}

}
