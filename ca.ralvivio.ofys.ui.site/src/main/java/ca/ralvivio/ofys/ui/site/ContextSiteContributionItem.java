/*
 * Toolbar control that shows and changes the user's context site: a read-only site combo with a
 * thin colour swatch to its left. Picking an entry hands the site to SitePlugin. SitePlugin's
 * PROP_CONTEXT_SITE notifications come back through propertyChanged into refreshSelection, which
 * refills the combo, reselects the current site and repaints the swatch. The item registers with
 * PropertyListenerManager when constructed and with ResourceGetter when its control is built, and
 * drops both registrations in dispose.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ContextSiteContributionItem extends WorkbenchWindowControlContribution implements IPropertyListener, IRefreshFont {
	/**
	 * Null before createControl and after dispose, so refreshSelection does nothing in either
	 * state.
	 */
	private SiteCombo combo;
	private Canvas cvsColor;
	private FontAwareComposite composite;

	public ContextSiteContributionItem() {
		this(ContextSiteContributionItem.class.getName());
	}

	public ContextSiteContributionItem(String id) {
		super(id);
		PropertyListenerManager.addListener(SitePlugin.getDefault(), this);
	}

	private void refreshSelection() {
		// Notifications can arrive before the control exists or after it is disposed; both cases
		// return early.
		if (combo == null || combo.getControl().isDisposed()) {
			return;
		}
		try {
			// The combo is built before the login has loaded the sites, so it is refilled here.
			combo.fill();
			XSite site = SitePlugin.getDefault().getContextSite();
			if (site != null) {
				combo.selectNoNotify(site);
			}
			// With no context site the swatch takes the parent's background, so it looks blank.
			if (site == null) {
				cvsColor.setBackground(cvsColor.getParent().getBackground());
			} else {
				cvsColor.setBackground(ResourceGetter.getColor(site.getColor()));
			}
		} catch (SWTException exception) {
			// sous linux (gtk) l'exception est ignorée
			if (SWT.getPlatform().equals("gtk")) {
			} else {
				throw exception;
			}
		}
	}

	@Override
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);

		composite = new FontAwareComposite(parent, SWT.NONE);

		cvsColor = new Canvas(composite, SWT.NONE);

		combo = new WorkSiteCombo(composite, SWT.READ_ONLY, null);
		combo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleWidgetSelected(event);
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.spacing = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		FormData data = new FormData();
		// The combo is pinned 4 px below the top and against the right edge, with a fixed height
		// of 24 px; the swatch is laid out relative to it.
		data.top = new FormAttachment(0, 4);
		data.right = new FormAttachment(100);
		data.height = 24;
		combo.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(combo.getControl(), 0, SWT.TOP);
		// The swatch sits 1 px left of the combo, is 10 px wide and shares the combo's top and
		// bottom edges, so both have the same height.
		data.right = new FormAttachment(combo.getControl(), -1);
		data.bottom = new FormAttachment(combo.getControl(), 0, SWT.BOTTOM);
		data.width = 10;
		cvsColor.setLayoutData(data);

		parent.layout(true);
		// Runs once the widgets exist, so a rebuilt toolbar immediately shows the context site
		// that is already chosen.
		refreshSelection();

		ResourceGetter.addListener(this);

		return composite;
	}

	private void handleWidgetSelected(Event event) {
		XSite site = combo.getSelection();
		// The Integer id is unboxed for the comparison, and an id of -1 is turned into no site
		// before it reaches SitePlugin.
		if (site != null && site.getId() != null && site.getId() == -1) {
			site = null;
		}
		SitePlugin.getDefault().setContextSite(site);
	}

	@Override
	public void dispose() {
		PropertyListenerManager.remove(this);
		ResourceGetter.removeListener(this);
		// Only combo is cleared; composite stays referenced, which is why refreshFont checks
		// isDisposed.
		combo = null;

	}

	@Override
	public void propertyChanged(int propertyId) {
		// Other property ids fired by the same source are ignored.
		if (propertyId == ContextSiteProvider.PROP_CONTEXT_SITE) {
			refreshSelection();
		}
	}

	@Override
	public void refreshFont() {
		if (composite != null && !composite.isDisposed()) {
			composite.refreshFont();
			// Lays out again with all descendants so the toolbar takes the size that the new font
			// produces.
			composite.getParent().layout(true, true);
		}
	}

	@Override
	public boolean isDynamic() {
		return true;
	}
}
