/*
 * Keeps a user picker filled from the server's "user" completion list, optionally topped by
 * placeholder entries for no user and for S/O. Style bits read in the constructor decide which
 * placeholders exist and whether auto-complete and display filtering are on. The combo does not
 * load itself: a caller must call fill(boolean), which fetches directly or as a background job and
 * hands the list to fill(List). That method sorts the users, prepends the placeholders and sets
 * the items and default selection, while getSelection turns the empty placeholder back into null.
 * Instances join a shared static list that a server-change listener prunes of disposed combos.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UserCombo extends MyCombo<XBaseUser> {
	private static final Logger logger = Logger.getLogger(UserCombo.class.getName());
	
	/**
	 * Shared list of constructed combos; copy-on-write lets the pruning loop iterate a snapshot
	 * while combos are added or removed.
	 */
	static final List<UserCombo> instances = new CopyOnWriteArrayList<UserCombo>();
	
	private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
		// Unlike a refill, this refresh only drops null or disposed combos from the shared list
		// and reloads no items.
		private final Runnable refresh = new Runnable() {

			@Override
			public void run() {
				final List<UserCombo> toRemoveList = new ArrayList<UserCombo>();
				for (UserCombo combo : instances) {
					if (combo == null || combo.getControl().isDisposed()) {
						toRemoveList.add(combo);
					}
				}
				instances.removeAll(toRemoveList);
			}
		};

		@Override
		public void shouldRefresh(ICompletionComboItem item) {				
			Display.getDefault().asyncExec(refresh);
		}
	};

	static {
		CompletionComboAccessorClient.addListener("user", listener);
	}
	
	private final static int STANDARD_TEXT_LIMIT = 100;
	/**
	 * Set from the style; they decide whether each fill adds an empty-user placeholder and an S/O
	 * placeholder.
	 */
	private boolean cnull;
	private boolean cso;
	
	/**
	 * Placeholders built by the latest fill, or null when that kind is off or no fill has run yet;
	 * select(null) relies on snull.
	 */
	private NullXBaseUser snull;
	private SOXBaseUser sso;

	/**
	 * @param parent
	 * @param style supporte 0x10000 (utilisateur vide), 0x2000 (utilisateur S/O) et {@link SWT#READ_ONLY}
	 * @param toolkit
	 */
	public UserCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, toolkit);
		// A flag is on only when all its bits are already in the style, so OR-ing changes nothing;
		// READ_ONLY combined with CNULL gives cnull true and cso false.
		cnull = ((style | CNULL) == style) ? true : false; //s'il le contient, cnull sera true. S'il ne contient pas, cnull sera false
		cso = ((style | CSO) == style) ? true : false; //s'il le contient, cso sera true. S'il ne contient pas, cso sera false
		
		setLabelProvider(new ProviderAR<XBaseUser, String>() {
			@Override
			public String get(XBaseUser user) {
				if (user != null) {
					return user.getPersonNameOrTextOrEmpty();
				} else {
					return ""; //don't set to null. Prevent nullpointer expections.
				}
			}
		});
				
		// With READ_ONLY, both auto-complete and the display filter are skipped, so every loaded
		// user is shown, inactive ones included.
		if (!UI.containsStyle(SWT.READ_ONLY, style)) {
			// !!! NOTER SVP : Le style SWT.Read_ONLY n'est pas combinable avec setAutoComplete
			setAutoComplete(true);
			/*
		 	* FIXME, classifier les deux prochains présidence pour que NullUser soit toujours dans le top of the list
		 	* faire en sorte de classifier selon first then alphabetic order.
		 	*/
			setDisplayPredicate(new PredicateA<XBaseUser>() {
				@Override
				public boolean evaluate(XBaseUser user) {
					// Null entries are hidden, and so are users who are inactive or have no linked
					// person id.
					if (user != null) {
						if ((user.isActive() && (user.getIdPerson() != null) ) || (user instanceof SOXBaseUser) || (user instanceof NullXBaseUser) ) {
							return true; //active with a person, or one of the placeholder users
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			});			
		}
		setTextLimit(STANDARD_TEXT_LIMIT);
		// Registers for server change notices; the dispose listener below takes the combo out of
		// the list again.
		instances.add(this);
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(UserCombo.this);
			}
		});
	}
	
	/**
	 * Either path reaches fill(List) only if the control is still not disposed when the reply
	 * comes.
	 */
	public void fill(boolean async) {
		if (async) {
			fillAsync();
		} else {
			fillSync();
		}
	}
	
	private void fillSync() {
		final Callback callback = new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public void responseReceived(final ReturnObject response) {
				// Unlike fillAsync, this reply is applied inside the callback and is not posted to
				// the display thread.
				if (!UserCombo.this.getControl().isDisposed()) {
					UserCombo.this.fill((List<XBaseUser>) response.getObj());
				}
			}
		};
		try {
			CompletionComboAccessorClient.getInstance().findAll(Application.get().getGlobalInstances().getSession(), callback, "user");			
		} catch (CannotConnectToServerException e1) {
			// On a connection failure a message is shown, otherwise the error is logged; the
			// callback is killed unless it already was.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "failed to fill usercombo", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}

	private void fillAsync() {
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {
			@SuppressWarnings("unchecked")
			@Override
			public void responseReceived(final ReturnObject response) {
				final Display display = Display.getDefault();
				// asyncExec queues the update on the UI thread without making the job thread wait
				// for it.
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!UserCombo.this.getControl().isDisposed()) {
							UserCombo.this.fill((List<XBaseUser>) response.getObj());
						}

					}
				});

			}
		};
		try {
			CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(), callback, "user");			
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "failed to fill usercombo", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}
	
	protected void fill(List<XBaseUser> users) {
		if (users != null) {
			// Sorts the given list in place: a user whose str is "infodata" in any case goes last,
			// users without a person name follow named ones, and named users follow
			// StringUtils.compareAscii. For example, Roy, a nameless user X and infodata end up as
			// Roy, X, infodata.
			Collections.sort(users, new Comparator<XBaseUser>() {
				@Override
				public int compare(XBaseUser o1, XBaseUser o2) {
					if ("infodata".equalsIgnoreCase(o1.str)) { //FIXME unregardless of the position, rank him and not his position
						return "infodata".equalsIgnoreCase(o2.str) ? 0 : 1;
					} else if ("infodata".equalsIgnoreCase(o2.str)) {
						return -1;
					} else if (o1.getPersonName() == null) {
						return o2.getPersonName() == null ? 0 : 1;
					} else if (o2.getPersonName() == null) {
						return -1;
					} else { //compare according person name
						return StringUtils.compareAscii(o1.getPersonName(), o2.getPersonName());
					}
				}
			});

			XBaseUser[] items;
			items = users.toArray(new XBaseUser[users.size()]);
			// The default selection from before the reload is swapped for the equal object in the
			// new list, so the combo points at the fresh copy and not the stale one.
			XBaseUser defaultSelection = getDefaultSelection();
			if (defaultSelection != null) {
				for (XBaseUser i : items) {
					if (defaultSelection.equals(i)) {
						//test the preivous reference to the updated object
						defaultSelection = i;
						break;
					}
				}
			}

			// Placeholders are rebuilt on every fill, so snull and sso refer to the entries
			// actually in the items.
			this.snull = null;
			if (cnull) {
				snull = new NullXBaseUser();
				XBaseUser[] temp;
				temp = new XBaseUser[items.length + 1];
				temp[0] = snull;
				// Each placeholder is prepended by copying into an array one longer; with both
				// flags set, the S/O entry, added second, ends up first, ahead of the empty user.
				System.arraycopy(items, 0, temp, 1, items.length);
				items = temp;
				// With no earlier default, the empty placeholder becomes the default, and it takes
				// precedence over S/O when both are on.
				if (defaultSelection == null) {
					defaultSelection = snull;
				}
			}
			
			this.sso = null;
			if (cso) {
				sso = new SOXBaseUser();
				XBaseUser[] temp;
				temp = new XBaseUser[items.length + 1];
				temp[0] = sso;
				System.arraycopy(items, 0, temp, 1, items.length);
				items = temp;
				if (defaultSelection == null) {
					defaultSelection = sso;
				}
			}

			setItems(items);
			if (defaultSelection != null) {
				setDefaultSelection(defaultSelection);
			}
		}

	}
	
	@Override
	public XBaseUser getSelection() {
		XBaseUser selection = super.getSelection();
		// Callers get null instead of the empty placeholder; the S/O placeholder is returned as it
		// is.
		if (selection instanceof NullXBaseUser) {
			return null;
		} else {
			return selection;
		}
	}
	
	public XBaseUser getUserById(final Integer userId) { 
		if (userId == null) {
			return null;
		}
		// Scans the current items in order and returns the first whose id equals userId, or null
		// when none matches.
		for (XBaseUser u : getItems()) {
			if (userId.equals(u.getId())) {
				return u;
			}
		}
		
		return null;
	}
	
	@Override
	public void select(XBaseUser item) {
		if (item == null) {
			// A null request selects the empty placeholder from the last fill.
			addIfAbsentAndSelect(snull);
		} else {
			addIfAbsentAndSelect(item);
		}
	}

	private void addIfAbsentAndSelect(XBaseUser item) {
		// An item not in the list is added before it is selected, so any user can be selected even
		// if the server list lacks it.
		if (this.contains(item)) {
			// should already be in user list
			super.select(item);
		} else {
			// FIXME personne n'aime cette ligne :)
			add(item);
			super.select(item);
		}
	}
}
