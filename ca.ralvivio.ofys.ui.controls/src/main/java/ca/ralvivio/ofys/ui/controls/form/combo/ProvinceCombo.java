/*
 * Keeps a province picker filled from the server's "province" completion list, and refills every
 * open picker when the server signals a change. Each combo adds itself to a shared static list
 * when it is built and leaves that list when it is disposed. A class-wide listener, hooked once in
 * the static block, queues a refresh on the UI thread that calls fill on every live combo. fill
 * sends an asynchronous request, then on the UI thread sorts the reply, replaces the items and
 * restores what the user had selected or typed.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProvinceCombo extends MyCombo<XProvince> {

	/**
	 * The UI-thread refresh reads this shared list while constructors and dispose listeners change
	 * it; the copy-on-write list lets that loop run over a snapshot during adds and removes.
	 */
	static final List<ProvinceCombo> instances = new CopyOnWriteArrayList<ProvinceCombo>();
	
	private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
		// Refills each live combo and collects null or disposed entries, removing them after the
		// loop instead of during it.
		private final Runnable refresh = new Runnable() {

			@Override
			public void run() {
				final List<ProvinceCombo> toRemoveList = new ArrayList<ProvinceCombo>();
				for (ProvinceCombo combo : instances) {
					if (combo != null && !combo.getControl().isDisposed()) {
						combo.fill();
					} else {
						toRemoveList.add(combo);
					}
				}
				instances.removeAll(toRemoveList);
			}
		};
		
		@Override
		public void shouldRefresh(ICompletionComboItem item) {				
			// The refresh is queued on the display thread, where widget calls are allowed.
			Display.getDefault().asyncExec(refresh);
		}
	};

	static {
		CompletionComboAccessorClient.addListener("province", listener);
	}
	
	private final static int STANDARD_TEXT_LIMIT = 100;

	public ProvinceCombo(Composite parent, int style, final FormToolkit tk) {
		super(parent,style, tk);
		
		setAutoComplete(true);
		
		setLabelProvider(new ProviderAR<XProvince, String>() {
			@Override
			public String get(XProvince country) {
				// Returns an empty string instead of null when the province or its text is
				// missing, otherwise the province name.
				if (country == null || country.getText() == null) {
					return "";
				} else {
					return country.getName();
				}
			}
		});
		
		setDisplayPredicate(new PredicateA<XProvince>() {
			@Override
			public boolean evaluate(XProvince c) {
				// Hides any province whose deleted flag is null or non-zero, so only a flag of
				// exactly 0, or a null item, is shown; a flag of 1 hides the entry.
				if (c != null && (c.getIsDeleted() == null || c.getIsDeleted().intValue() != 0)) {
					return false;
				} else {
					return true;
				}
			}
		});
		
		setTextLimit(STANDARD_TEXT_LIMIT);
		
		// Loads items at once and joins the shared list so that server change notices refill it;
		// the dispose listener below takes it out again.
		fill();
		instances.add(this);
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(ProvinceCombo.this);
			}
		});
	}

	protected void fill() {
		// Text and selection are captured before the request because the reply replaces all items;
		// they are put back once the new list is set.
		final String text = getText();
		final XProvince selection = getSelection();
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {
			@Override
			public void responseReceived(final ReturnObject response) {
				final Display display = Display.getDefault();
				// syncExec holds the job thread until the UI update finishes, and the disposed
				// check covers the combo closing while the request was in flight.
				display.syncExec(new Runnable() {

					@Override
					public void run() {
						if (!getControl().isDisposed()) {
							removeAllNoNotify();

							final List<XProvince> cities = (List<XProvince>) response.getObj();
							Collections.sort(cities, new Comparator<XProvince>() {
								@Override
								public int compare(XProvince pa, XProvince pb) {
									// Null provinces and null names compare as smaller, so they
									// come before named ones; names are trimmed and compared
									// ignoring case, so " ontario" ties with "Ontario" and
									// "alberta" precedes "Manitoba".
									if (pa == null && pb == null) { //classerr les null le plus bas dans la liste
										return 0;
									} else if (pa == null) {
										return -1;
									} else if (pb == null) {
										return 1;
									} else if (pa.getName() == null && pb.getName() == null) {
										return 0;
									} else if (pa.getName() == null) {
										return -1;
									} else if (pb.getName() == null) {
										return 1;
									} else {
										return pa.getName().trim().compareToIgnoreCase(pb.getName().trim());
									}
								}
							});
							
							setItems(cities);

							// A previous selection is reselected; otherwise the typed text is
							// restored, both through the no-notify variants.
							if (selection != null) {
								selectNoNotify(selection);
							} else {
								setTextNoNotify(text);
							}
						}
					}
				});

			}
		};
		try {
			CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(), callback,
					"province");
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			Log.severe(e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}

	@Override
	public void select(XProvince item) {
		// A null request falls back to the default selection when one is set, and otherwise clears
		// the selection.
		if (item == null) {
			if (getDefaultSelection() != null) {
				select(getDefaultSelection());
			} else {
				selectNone();
			}
		} else {
			// An item missing from the current items is added first so that it can still be
			// selected.
			if (this.contains(item)) {
				super.select(item);
			} else {
				// FIXME Why would we want to add to the combo?
				add(item);
				super.select(item);
			}
		}				
	}
}
