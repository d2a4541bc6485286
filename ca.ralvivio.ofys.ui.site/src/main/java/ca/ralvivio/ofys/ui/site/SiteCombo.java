/*
 * Site combo that takes its entries from SitePlugin's cached sites, shows only active ones sorted
 * by text, and can put a blank entry first. Every instance is kept in a static list, and one
 * static listener registered for the XSite type refills all live instances on the display thread.
 * fill saves the current selection or typed text, rebuilds the items and then restores it.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Site combo. Every live instance is refilled whenever the server signals that the site list
 * changed, and again once SitePlugin has reloaded the sites.
 */
public class SiteCombo extends MyCombo<XSite> {
	private static final Logger logger = Logger.getLogger(SiteCombo.class.getName());
	/**
	 * Live combos, added in the constructor and removed by the dispose listener; a copy-on-write
	 * list lets the refresh loop iterate while instances are added or removed.
	 */
	static final List<SiteCombo> instances = new CopyOnWriteArrayList<SiteCombo>();

	static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
		private final Runnable refresh = new Runnable() {

			@Override
			public void run() {
				List<Object> toRemoveList = new ArrayList<Object>();
				for (SiteCombo combo : instances) {
					if (combo == null || combo.getControl().isDisposed()) {
						toRemoveList.add(combo);
						continue;
					}
					combo.fill();
				}
				// Disposed entries are collected during the loop and removed together afterwards.
				instances.removeAll(toRemoveList);
			}
		};

		@Override
		public void shouldRefresh(ICompletionComboItem item) {
			// Posted to the display thread, so the refills run on the UI thread whichever thread
			// delivers the server signal.
			Display.getDefault().asyncExec(refresh);
		}

	};
	private static final int STANDARD_TEXT_LIMIT = 100;

	static {
		// Runs once, when the class is initialised, so a single listener serves all instances.
		CompletionComboAccessorClient.addListener(XSite.type, listener);
	}
	/**
	 * True exactly when the constructor's style includes the blank-entry bit; snull is rebuilt on
	 * every fill.
	 */
	private boolean cnull;
	private XSite snull;

	public SiteCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, toolkit);
		// le bit de style 0x10000 ajoute une entrée vide en tête de liste
		cnull = (style | 0x10000) == style;
		setAutoComplete(false);
		setLabelProvider(new ProviderAR<XSite, String>() {
			@Override
			public String get(XSite c) {
				// A null site or null text shows as an empty string; in debug mode the id is put
				// in front, so site 12 with text "Nord" shows as "12 Nord".
				String text = c != null && c.getText() != null ? c.getText() : "";
				boolean showId = Application.get().getGlobalInstances().inDebugMode();
				if (showId && c != null) {
					text = c.getId() + " " + text;
				}
				return text;
			}
		});
		setDisplayPredicate(new PredicateA<XSite>() {
			@Override
			public boolean evaluate(XSite c) {
				if (c != null && c.isActive()) {
					return true;
				}
				return false;
			}
		});
		setTextLimit(STANDARD_TEXT_LIMIT);
		fill();
		instances.add(this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				instances.remove(SiteCombo.this);
			}
		});
	}

	protected void fill() {
		// With no session, for example during login, the list is empty and holds at most the blank
		// entry.
		if (Application.get().getGlobalInstances().getSession() == null) {
			fill(new ArrayList<>(1));
			return;
		}
		List<XSite> sites = SitePlugin.getDefault().getSites().collect(Collectors.toList());
		fill(sites);
	}

	/**
	 * The list passed in is changed in place: the blank entry is inserted and then the whole list
	 * is sorted case-insensitively by text.
	 */
	private void fill(List<XSite> sites) {
		String text = getText();
		XSite selection = getSelection();
		removeAllNoNotify();
		snull = null;
		if (cnull) {
			snull = new XSite();
			snull.initialize();
			snull.setIsDeleted(false);
			snull.setIsWorkSite(true);
			snull.setNeutral();
			sites.add(0, snull);
		}
		Collections.sort(sites, new Comparator<XSite>() {
			@Override
			public int compare(XSite o1, XSite o2) {
				return o1.getText().compareToIgnoreCase(o2.getText());
			}
		});
		setItems(sites);
		// The previous selection is restored by object; if nothing was selected, the typed text is
		// put back instead.
		if (selection != null) {
			selectNoNotify(selection);
		} else {
			setTextNoNotify(text);
		}
	}

	@Override
	public void select(XSite item) {
		// An item that is not already listed is added first, so a site hidden by the filter can
		// still be selected.
		if (contains(item)) {
			super.select(item);
		} else {
			add(item);
			super.select(item);
		}
	}

	@Override
	public XSite getSelection() {
		XSite selection = super.getSelection();
		// Entries whose id is null or -1 are reported as no selection.
		if (selection != null && selection.getId() != null && selection.getId() != -1) {
			return selection;
		}
		return null;
	}

}
