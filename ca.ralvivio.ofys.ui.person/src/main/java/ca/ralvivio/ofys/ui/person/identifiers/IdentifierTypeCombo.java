/*
 * Keeps every live combo of identifier types filled from the server and in step with changes
 * there. Each instance fills itself at construction and joins the static instances list. The
 * single static listener, registered in the static block, posts a refresh to the UI thread; there
 * each undisposed combo refetches its items and disposed ones are pruned. fill() fetches
 * asynchronously and, when the list arrives, restores the earlier selection or, failing that, the
 * typed text.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IdentifierTypeCombo extends MyCombo<XBaseIdentifierType> {
	/**
	 * CopyOnWriteArrayList lets the refresh loop iterate while dispose listeners remove entries,
	 * without a ConcurrentModificationException.
	 */
	static final List<IdentifierTypeCombo> instances = new CopyOnWriteArrayList<IdentifierTypeCombo>();
	private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
		private final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				List<Object> toRemoveList = new ArrayList<Object>();
				for (IdentifierTypeCombo combo : instances) {
					if (combo != null && !combo.getControl().isDisposed()) {
						combo.fill();
					} else {
						// A disposed combo still in the list is collected here and removed after
						// the loop, rather than inside the iteration.
						toRemoveList.add(combo);
					}
				}
				instances.removeAll(toRemoveList);
			}
		};

		@Override
		public void shouldRefresh(ICompletionComboItem item) {
			// asyncExec runs the refresh on the UI thread, where fill() can read each combo's text
			// and selection.
			Display.getDefault().asyncExec(refresh);
		}
	};

	private static final int STANDARD_TEXT_LIMIT = 100;

	public IdentifierTypeCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, toolkit);

		setAutoComplete(true);

		setLabelProvider(new ProviderAR<XBaseIdentifierType, String>() {
			@Override
			public String get(XBaseIdentifierType country) {
				return country == null || country.getName() == null ? "" : country.getName();
			}
		});
		// Only non-null, active types pass the display predicate.
		setDisplayPredicate(new PredicateA<XBaseIdentifierType>() {
			@Override
			public boolean evaluate(XBaseIdentifierType c) {
				if (c != null && c.isActive()) {
					return true;
				}
				return false;
			}
		});
		setTextLimit(STANDARD_TEXT_LIMIT);

		// The combo is filled before it joins instances; later refresh events refill it together
		// with the others.
		fill();
		instances.add(this);

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(IdentifierTypeCombo.this);
			}
		});
	}//constructor()

	protected void fill() {
		// Text and selection are captured before the fetch because removeAllNoNotify clears the
		// combo when the reply arrives.
		final String text = getText();
		final XBaseIdentifierType selection = getSelection();
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

			@Override
			public void responseReceived(final ReturnObject response) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// The reply can arrive after the combo has been disposed, so the combo is
						// refilled only if its control is still alive.
						if (!getControl().isDisposed()) {
							removeAllNoNotify();
							setItems((List<XBaseIdentifierType>) response.getObj());
							// A captured selection takes priority; the typed text is restored only
							// when nothing was selected.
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
			CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(),
				callback, XBaseIdentifierType.type);
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			// On a failed request the callback is killed, and the combo keeps its current items.
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			Log.severe(e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}//fill()

	static {
		// This block must stay after the listener field: static initialisers run in text order, so
		// placed earlier it would register null.
		CompletionComboAccessorClient.addListener(XBaseIdentifierType.type, listener);
	}

	@Override
	public void select(XBaseIdentifierType item) {
		// An item not already in the list is added before it is selected, so a type stored on an
		// identifier can be shown even when the fetched items lack it.
		if (contains(item)) {
			super.select(item);
		} else {
			add(item);
			super.select(item);
		}
	}//select()
}//class IdentifierTypeCombo
