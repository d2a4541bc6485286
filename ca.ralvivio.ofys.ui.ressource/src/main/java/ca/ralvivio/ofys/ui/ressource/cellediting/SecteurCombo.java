/*
 * Combo of XSecteur items loaded asynchronously from the completion-combo service. Every live
 * combo is kept in a shared static list. A single static listener, registered when the class
 * loads, refills all live combos on the UI thread whenever the service reports a change, and drops
 * the disposed ones. Labels prefix the id in debug mode or for users with the INFODATA role. Only
 * active sectors are displayed, an optional empty entry comes first when CNULL is set, and
 * getSelection hides entries whose id is null or -1.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SecteurCombo extends MyCombo<XSecteur> {
	
	private static final Logger logger = Logger.getLogger(SecteurCombo.class.getName());
	
	/**
	 * The copy-on-write list lets the refresh loop iterate while dispose listeners remove combos
	 * from it.
	 */
	static final List<SecteurCombo> instances = new CopyOnWriteArrayList<>();

	private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
		
		private final Runnable refresh = new Runnable() {
			
			@Override
			public void run() {
				List<Object> toRemoveList = new ArrayList<>();
				// Each live combo reloads its own list, so a single change notification starts one
				// request per open combo.
				for (SecteurCombo combo: instances) {
					if (combo != null && !combo.getControl().isDisposed()) {
						combo.fill();
					}
					else {
						toRemoveList.add(combo);
					}
				}
				
				// Removal happens after the loop, collecting disposed or null entries first.
				instances.removeAll(toRemoveList);
			}
			
		};

		@Override
		public void shouldRefresh(ICompletionComboItem item) {
			// The refresh is queued on the SWT display thread without blocking the caller, because
			// combos may only be touched there.
			Display.getDefault().asyncExec(refresh);
		}

	};
	
	static {
		CompletionComboAccessorClient.addListener(XSecteur.type, listener);
	}

	private static final int STANDARD_TEXT_LIMIT = 100;
	private boolean cnull;
	private XSecteur snull;

	public SecteurCombo(Composite parent, int style, final FormToolkit toolkit) {
		super(parent, style, toolkit);

		// cnull is true when the CNULL bit (0x10000) is set in style. It makes fill put an empty
		// sector first in the list.
		this.cnull = (style | CNULL) == style;
		
		setAutoComplete(false);

		setLabelProvider(new ProviderAR<XSecteur, String>() {

			@Override
			public String get(XSecteur c) {

				String text = (c == null || c.getText() == null) ? "" : c.getText();

				// Evaluated on every label request, so a debug or role change shows on the next
				// redraw.
				boolean showId = Platform.inDebugMode() || Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.INFODATA);
				if (showId && c != null) {
					// A sector with id 7 and text "Nord" is labelled "7 Nord".
					text = c.getId() + " " + text;
				}

				return text;
			}
		});
		
		setDisplayPredicate(new PredicateA<XSecteur>() {

			@Override
			public boolean evaluate(XSecteur c) {
				// Null and inactive sectors are hidden from the list.
				if (c != null && c.isActive()) {
					return true;
				}
				
				return false;
			}
		});
		
		setTextLimit(STANDARD_TEXT_LIMIT);
		// The first load starts before the combo is registered, so later change notifications also
		// reach it.
		fill();
		
		// The dispose listener below removes the combo from the list again, so only live combos
		// are refreshed.
		instances.add(this);
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(SecteurCombo.this);
			}
		});
	}

	/**
	 * Without a session the combo is filled with an empty list, or just the empty entry. Otherwise
	 * all sectors are requested asynchronously and the reply is applied on the UI thread. A
	 * connection failure shows a message, and both failure paths kill the callback.
	 */
	protected void fill() {

		if (Application.get().getGlobalInstances().getSession() == null) {
			// A mutable list is needed because fill(List) may insert the empty entry at index 0.
			fill(new ArrayList<XSecteur>(1));
			return;
		}

		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

			@Override
			public void responseReceived(final ReturnObject response) {
				// syncExec applies the reply on the UI thread and waits until the items are set.
				Display.getDefault().syncExec(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// The combo may have been disposed while the request was pending.
						if (!SecteurCombo.this.getControl().isDisposed()) {
							SecteurCombo.this.fill((List<XSecteur>) response.getObj());
						}
					}
				});
			}
		};

		try {
			CompletionComboAccessorClient.getInstance().findAllAsync(
					Application.get().getGlobalInstances().getSession(), callback, XSecteur.type);

		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Failed to fill SiteCombo", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}
	
	/**
	 * Saves the current text and selection, replaces the items without firing notifications, then
	 * restores the selection or, if there was none, the typed text. The given list itself receives
	 * the empty entry when cnull is set.
	 */
	private void fill(List<XSecteur> sites) {
		String text = this.getText();
		// This goes through the overridden getSelection, so an entry with a null or -1 id counts
		// as no selection and the text is restored instead.
		XSecteur selection = this.getSelection();
		
		this.removeAllNoNotify();
		
		// A fresh empty entry is built on each fill, so snull never refers to an item from an
		// earlier list.
		this.snull = null;
		if (this.cnull) {
			this.snull = new XSecteur();
			this.snull.initialize();
			sites.add(0, this.snull);
		}

		this.setItems(sites);

		if (selection != null) {
			selectNoNotify(selection);
		}
		else {
			setTextNoNotify(text);
		}

	}

	@Override
	public void select(XSecteur item) {
		// An item missing from the current list is appended first so it can still be selected, for
		// example a sector the service did not return.
		if (this.contains(item)) {
			super.select(item);
		}
		else {
			this.add(item);
			super.select(item);
		}
	}

	@Override
	public XSecteur getSelection() {
		XSecteur selection = super.getSelection();
		
		// An id of null or -1 marks a placeholder sector, which is reported as no selection.
		if (selection == null || selection.getId() == null || selection.getId().intValue() == -1) {
			return null;
		}
		
		return selection;
	}
}
